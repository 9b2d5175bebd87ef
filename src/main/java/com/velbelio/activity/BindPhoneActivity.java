/*
 * Runs the first step of phone binding. The user types a number, and the next button is enabled
 * and a clear icon shown only while the field is non-empty. A tap validates the number and
 * requests an SMS code for use bind_mobile. On success the number is passed as the "mobile" extra
 * to BindPhoneVerifyActivity, where the code is entered. Error code 20010 is routed to onBadToken,
 * and other errors are shown as a toast.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.webUtil.NetWebManager.ResponseCallback;
import com.velbelio.widget.XEditText;
import com.velbelio.widget.XEditText.DrawableRightListener;

import java.util.TreeMap;

public class BindPhoneActivity extends BaseSlidingActivity {

    private XEditText phoneEditText;
    private Button nextButton;
    private String phoneNumber;
    private LoadingDialogFragment loadingDialog;

    /**
     * Dims the button to half opacity when disabled, so the state is visible as well as enforced.
     */
    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        if (enabled) {
            nextButton.setAlpha(1f);
        } else {
            nextButton.setAlpha(0.5f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.sending));
        // The title view is searched inside the base title bar, which exists as soon as
        // super.onCreate has run.
        TextView title = (TextView) findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        title.setText(R.string.phone_bind);
        setLeftBackground(R.drawable.actionbar_navigation_back);
        // Must follow super.onCreate, because the base class finds the content container there.
        setContentView(R.layout.phone_bind);

        phoneEditText = (XEditText) findViewById(R.id.phone_edittext);
        // The clear action empties the field. setText("") also fires the watcher below, which
        // removes the icon and disables next.
        phoneEditText.setDrawableRightListener(new DrawableRightListener() {
            @Override
            public void onClear(EditText editText) {
                editText.setText("");
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        // The watcher calls setNextEnabled, which uses nextButton assigned a few lines below. This
        // works because text-change events only arrive after onCreate has finished.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    phoneEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_cancel_icon, 0);
                    setNextEnabled(true);
                } else {
                    phoneEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    setNextEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation happens on tap rather than in the watcher, so any non-empty text
                // enables the button but only a matching number is sent.
                if (!AppUtils.containsMatch(phoneEditText.getText().toString())) {
                    ToastUtil.showToast(asActivity(), "手机号不正确");
                    return;
                }
                loadingDialog.show(getSupportFragmentManager(), "tag");
                // Captured into a field so the callback forwards exactly the number that was
                // requested.
                phoneNumber = phoneEditText.getText().toString();
                TreeMap<String, String> params = new TreeMap<String, String>();
                params.put("mobile_key", AppUtils.encodeUtf8(phoneNumber));
                params.put("mobile", phoneNumber);
                params.put("use", "bind_mobile");
                NetWebManager.getInstance().request("sms/getCode", params, true, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        loadingDialog.dismiss();
                        if (response.isSuccess()) {
                            Intent intent = new Intent(BindPhoneActivity.this, BindPhoneVerifyActivity.class);
                            intent.putExtra("mobile", phoneNumber);
                            startActivity(intent);
                        } else {
                            if (response.error.code == 20010)
                                BindPhoneActivity.this.onBadToken();
                            else
                                ToastUtil.showToast(BindPhoneActivity.this, response.error.message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public boolean isBackMode() {
        return false;
    }
}
