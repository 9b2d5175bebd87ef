/*
 * Runs the first step of password recovery: the user enters a mobile number, requests an SMS code,
 * then submits the code for a server check before moving to the reset screen. Tapping the send
 * button validates the number and calls requestVerifyCode, and a successful request starts a
 * 30-second countdown that keeps the button disabled. Tapping next calls checkVerifyCode. The two
 * requests share the mobile field, so the number checked is the one captured when a code was last
 * requested, not what the text box holds at that moment.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velbelio.R;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class ForgetPasswordActivity extends BaseSlidingActivity {
    EditText mobileEt, verifyCodeEt;
    Button sendCodeBtn;
    private LoadingDialogFragment loadingDialog;

    /**
     * mobile is written only by requestVerifyCode and verifyCode only by checkVerifyCode; both are
     * forwarded to the reset screen.
     */
    String mobile, verifyCode;

    private CodeCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        hideTitleBar();
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.find_pwd);
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        verifyCodeEt = (EditText) findViewById(R.id.verifycode_et);

        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        sendCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
        sendCodeBtn.setOnClickListener(this);
        // 30 * 1000L gives a 30000 ms run with a tick every 1000 ms, so the label counts down
        // roughly from 30 to 1 before onFinish re-enables the button.
        countDownTimer = new CodeCountDownTimer(30 * 1000L, 1000);

        // Created once and reused for every code check.
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.sending));
    }

    /**
     * The waiting background and the disabled state block a second code request until the timer
     * finishes.
     */
    private void startCountDown() {
        sendCodeBtn.setBackgroundResource(R.drawable.bg_login_verifying_btn);
        sendCodeBtn.setEnabled(false);
        countDownTimer.start();

    }

    private void checkVerifyCode() {

        // An empty code stops here with a toast, and neither the request nor the loading dialog
        // starts.
        if (verifyCodeEt.getText().length() == 0) {
            ToastUtil.showToast(asActivity(), "请输入验证码");
            return;
        }
        loadingDialog.show(getSupportFragmentManager(), "tag");
        verifyCode = verifyCodeEt.getText().toString();
        TreeMap<String, String> res = new TreeMap<String, String>();
        res.put("mobile", mobile);
        res.put("code", verifyCode);
        NetWebManager.getInstance().request("sms/checkCode", res, true, new NetWebManager.ResponseCallback() {
            public void onResponse(ApiResponse apiResponse) {
                loadingDialog.dismissAllowingStateLoss();
                if (apiResponse.isSuccess()) {

                    // On success the number, the accepted code and the reset_password purpose go
                    // to PwdResetActivity, and this screen stays on the back stack.
                    Intent intent = new Intent(ForgetPasswordActivity.this, PwdResetActivity.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("mobile_code", verifyCode);
                    intent.putExtra("use", "reset_password");
                    startActivity(intent);
                } else {
                    Toast.makeText(ForgetPasswordActivity.this.asActivity(), apiResponse.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.get_verify_code_btn:
                // This local shadows the field, which is set only once requestVerifyCode runs
                // after the number passes AppUtils.containsMatch.
                String mobile = mobileEt.getText().toString();
                boolean phoneFlag = AppUtils.containsMatch(mobile);
                if (!phoneFlag) {
                    ToastUtil.showToast(asActivity(), "手机号不正确");
                    return;
                }
                requestVerifyCode();

                break;
            case R.id.next_btn:
                checkVerifyCode();
                break;
        }
    }

    private void requestVerifyCode() {
        mobile = mobileEt.getText().toString();
        TreeMap<String, String> res = new TreeMap<String, String>();
        // The number is sent twice, raw and through AppUtils.encodeUtf8, with the same purpose tag
        // that is later passed to the reset screen.
        res.put("mobile_key", AppUtils.encodeUtf8(mobile));
        res.put("mobile", mobile);
        res.put("use", "reset_password");
        NetWebManager.getInstance().request("sms/getCode", res, true, new NetWebManager.ResponseCallback() {
            public void onResponse(ApiResponse apiResponse) {
                if(apiResponse.isSuccess()){
                    // The countdown starts only after the server accepts the request; on failure
                    // the button stays enabled and the server's message is toasted.
                    startCountDown();
                }else{
                    Toast.makeText(ForgetPasswordActivity.this.asActivity(), apiResponse.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 29400 ms left shows 29.
            sendCodeBtn.setText(asActivity().getString(R.string.resent_verify_code_sec, (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Restores the normal background, enables the button and resets its label so a new
            // code can be requested.
            sendCodeBtn.setBackgroundResource(R.drawable.bg_login_verify_btn);
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText(R.string.get_verify_code);
        }

    }
}
