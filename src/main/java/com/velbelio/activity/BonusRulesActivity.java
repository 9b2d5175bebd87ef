/*
 * Shows the bonus rules as text. It requests user/redRule with no parameters, parses the body as a
 * CommonResponse, parses its items string again as a JSON object and displays that object's "rule"
 * field. Failures with code 20010 go to onBadToken, and any other failure is shown as a toast.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.webUtil.NetWebManager.ResponseCallback;

public class BonusRulesActivity extends BaseSlidingActivity {

    private TextView rulesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_rule);
        initViews();
        loadRules();
    }

    private void initViews() {
        setLeftIcon(R.drawable.actionbar_navigation_back);
        TextView title = (TextView) this.findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        title.setText(R.string.bonus_rules);
        rulesTextView = (TextView) findViewById(R.id.rules_tv);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private void loadRules() {
        NetWebManager.getInstance().request("user/redRule", null, true, new ResponseCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    CommonResponse rsp = JSON.parseObject(response.body, CommonResponse.class);
                    // items carries JSON as a string, so it needs a second parse before fields can
                    // be read.
                    JSONObject map = JSON.parseObject(rsp.getItems());
                    String s = map.getString("rule");
                    // The Java literal matches the four characters backslash, r, backslash, n
                    // appearing as text. So "a\r\nb" written with literal backslashes displays as
                    // two lines.
                    rulesTextView.setText(s.replace("\\r\\n", "\n"));
                } else {
                    if (response.error.code == 20010)
                        BonusRulesActivity.this.onBadToken();
                    else
                        ToastUtil.showToast(BonusRulesActivity.this, response.error.message);
                }
            }
        });

    }
}
