/*
 * Shows a campaign's red envelopes and lets the user claim one. onCreate builds the screen on the
 * bonus layout, attaches a RedEnvelopeAdapter to the list and then starts load(). load() asks
 * "activity/getRedEnvelopeList" for the campaign id taken from the launching intent and appends
 * the parsed envelopes to the adapter. A tap calls receive() only for a logged-in user; receive
 * posts the envelope id to "user/userGetRedEnvelopes" and reports the outcome with a toast, or
 * passes error code 20010 to onBadToken. The adapter field is shared by the click listener and
 * both network callbacks, so it must exist before load() runs.
 */
package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.adapter.RedEnvelopeAdapter;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.RedEnvelope;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

/**
 * The red envelopes of one campaign (the "activity_id" extra); a tap claims one, or asks a guest
 * to log in first.
 */
public class NewRedEnvelopeListActivity extends BaseSlidingActivity {
    /**
     * Set in onCreate before the click listener and load() can touch it; the load callback appends
     * to it and the listener reads items from it by position.
     */
    private RedEnvelopeAdapter adapter;

    /**
     * load() reads the id back under the same "activity_id" key, so the key here and the key in
     * load() must stay equal.
     */
    public static Intent createIntent(Context context, String activityId) {
        return new Intent(context, NewRedEnvelopeListActivity.class).putExtra("activity_id", activityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bonus layout has its own header with a back button, title and right title, so the
        // base title bar is hidden and that header is used instead.
        hideTitleBar();
        setContentView(R.layout.activity_my_bonus);
        ImageView backButton = (ImageView) findViewById(R.id.btn_left_bonus);
        backButton.setImageResource(R.drawable.actionbar_navigation_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_bonus_title)).setText("活动红包");
        // The right-side action of the reused header has no role on this screen.
        findViewById(R.id.bonus_right_title).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.bonus_listview);
        adapter = new RedEnvelopeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A guest is sent to login and nothing is claimed, so the tap has to be repeated
                // after logging in.
                if (LCApplication.isLoggedIn()) {
                    receive(adapter.getItem(position));
                } else {
                    AppUtils.openLogin(NewRedEnvelopeListActivity.this);
                }
            }
        });
        // Called last, after the adapter is attached to the list, so the response has somewhere to
        // go.
        load();
    }

    private void load() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("activity_id", getIntent().getStringExtra("activity_id"));
        NetWebManager.getInstance().request("activity/getRedEnvelopeList", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // The body is read twice: first as a CommonResponse, then its items string as
                    // a RedEnvelope array, which is handed to addItems and redrawn.
                    adapter.addItems(JSON.parseArray(JSON.parseObject(response.body, CommonResponse.class).getItems(), RedEnvelope.class));
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(NewRedEnvelopeListActivity.this, response.error.message);
                }
            }
        });
    }

    private void receive(RedEnvelope redEnvelope) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("redenvelope_id", String.valueOf(redEnvelope.getRedEnvelopeId()));
        // The third argument is true in load() and false here; what it changes is decided inside
        // NetWebManager.
        NetWebManager.getInstance().request("user/userGetRedEnvelopes", params, false, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    ToastUtil.showToast(NewRedEnvelopeListActivity.this, "领取成功");
                } else if (response.error.code == 20010) {
                    onBadToken();
                } else {
                    ToastUtil.showToast(NewRedEnvelopeListActivity.this, response.error.message);
                }
            }
        });
    }
}
