/*
 * Runs the second step of phone binding for the number passed in the "mobile" extra. The countdown
 * starts in onCreate, and each start locks the resend link for 30 seconds; tapping the link
 * requests a new code and restarts the countdown. Next submits the typed code, the number and the
 * user id to user/bindMobile. On success the number is stored on the current user and MainActivity
 * is started. The timer is cancelled in onDestroy.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.velbelio.webUtil.NetWebManager.ResponseCallback;
import com.velbelio.widget.XEditText;
import com.velbelio.widget.XEditText.DrawableRightListener;

import java.util.TreeMap;

public class BindPhoneVerifyActivity extends BaseSlidingActivity {


    private XEditText codeEditText;
    private String mobile;
    private LoadingDialogFragment loadingDialog;
    private String code;
    private Button nextButton;
    private TextView resendButton, phoneNumberText, unbindText;
    private ResendCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the intent built by BindPhoneActivity. It is both displayed and sent with
        // every request, and it is null if the extra is absent.
        mobile = getIntent().getStringExtra("mobile");
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.sending));
        TextView title = (TextView) this.findViewById(R.id.mainTitleLayout).findViewById(R.id.tv_title);
        title.setText(R.string.input_verify_code);
        setLeftBackground(R.drawable.actionbar_navigation_back);
        setContentView(R.layout.phone_unbind);

        // Uses the same timing as the other countdowns: 30000 ms in total, ticking every 1000 ms.
        countDownTimer = new ResendCountDownTimer(30000, 1000);

        resendButton = (TextView) findViewById(R.id.resend_verify_code);
        // clickListener is assigned by a field initializer, so it is already set when onCreate
        // runs.
        resendButton.setOnClickListener(clickListener);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_now);
        phoneNumberText.setText(asActivity().getString(R.string.verify_code_sent, mobile));
        unbindText = (TextView) findViewById(R.id.unbind_tv);
        unbindText.setVisibility(View.GONE);

        codeEditText = (XEditText) findViewById(R.id.verifycode_edittext);
        codeEditText.setDrawableRightListener(new DrawableRightListener() {
            @Override
            public void onClear(EditText editText) {
                editText.setText("");
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    codeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_cancel_icon_black, 0);
                } else {
                    codeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
        nextButton.setOnClickListener(clickListener);

        // Started here without sending a request, since the previous screen already asked for the
        // code.
        startCountDown();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from touching views of a destroyed
        // activity.
        countDownTimer.cancel();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resend_verify_code:
                    // The countdown restarts immediately rather than in the callback, so the link
                    // locks as soon as it is tapped.
                    requestCode();
                    startCountDown();
                    break;
                case R.id.next:
                    submitCode();
                    break;
            }
        }
    };

    private void submitCode() {
        // An empty field is rejected locally. Any non-empty text, including whitespace, is sent.
        if (codeEditText.getText().length() == 0) {
            ToastUtil.showToast(asActivity(), "请输入验证码");
            return;
        }
        loadingDialog.show(getSupportFragmentManager(), "tag");
        code = codeEditText.getText().toString();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("code", code);
        params.put("mobile", mobile);
        // Requires a logged-in user, since getCurrentUser is dereferenced here without a check.
        params.put("uid", LCApplication.getCurrentUser().getUserId());
        NetWebManager.getInstance().request("user/bindMobile", params, false,
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        loadingDialog.dismiss();
                        if (response.isSuccess()) {
                            LCApplication.getCurrentUser().setMobile(mobile);
                            Toast.makeText(asActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                            // This screen is not finished here; MainActivity is simply started on
                            // top of it.
                            Intent intent = new Intent(BindPhoneVerifyActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(BindPhoneVerifyActivity.this, response.error.message);
                        }
                    }
                });
    }


    private void startCountDown() {
        // Disables the link and switches it to the disabled background until onFinish restores
        // both.
        resendButton.setBackgroundResource(R.drawable.resend_btn_not_enabled);
        resendButton.setEnabled(false);
        countDownTimer.start();
    }


    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 29500 ms left shows as 29.
            resendButton.setText(asActivity().getString(R.string.resent_verify_code_sec, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendButton.setBackgroundResource(R.drawable.resend_btn);
            resendButton.setEnabled(true);
            resendButton.setText(R.string.resent_verify_code);
        }
    }


    /**
     * Success is silent because the countdown has already restarted. Only failures are reported,
     * with 20010 routed to onBadToken.
     */
    private void requestCode() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile_key", AppUtils.encodeUtf8(mobile));
        params.put("mobile", mobile);
        params.put("use", "bind_mobile");
        NetWebManager.getInstance().request("sms/getCode", params, true, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    if (response.error.code == 20010)
                        BindPhoneVerifyActivity.this.onBadToken();
                    else
                        ToastUtil.showToast(BindPhoneVerifyActivity.this, response.error.message);
                }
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
