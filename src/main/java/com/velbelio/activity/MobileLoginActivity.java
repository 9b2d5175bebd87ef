/*
 * Logs a user in with a mobile number and a one-time code sent by the server. Tapping the get-code
 * button checks the number with AppUtils.containsMatch and calls login/sendLoginCode; only a
 * successful response disables the button and starts a 30-second ResendTimer that counts down on
 * its label. Tapping login checks the number again and posts mobile and code to login/codeLogin; a
 * returned user is stored on LCApplication and announced with a local login broadcast. The timer
 * is cancelled in onDestroy.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;
import com.velbelio.view.LoadingDialogFragment;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.TreeMap;

public class MobileLoginActivity extends BaseSlidingActivity {

    EditText mobileEdit;
    EditText codeEdit;
    Button getCodeButton;

    /**
     * Copies of the last values read from the inputs by sendLoginCode and login.
     */
    private String mobile;
    private String code;
    private LoadingDialogFragment loadingDialog;
    private ResendTimer countDownTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        hideTitleBar();

        mobileEdit = (EditText) findViewById(R.id.mobile_et);
        codeEdit = (EditText) findViewById(R.id.verifycode_et);

        getCodeButton = (Button) findViewById(R.id.get_verify_code_btn);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.more_login_ways_tv).setOnClickListener(this);
        findViewById(R.id.user_deal_tv).setOnClickListener(this);
        findViewById(R.id.user_private_tv).setOnClickListener(this);

        // 30000 ms in total with a tick every 1000 ms; created once and restarted by each
        // successful code request.
        countDownTimer = new ResendTimer(30 * 1000, 1000);
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.logining));
    }

    /**
     * Runs only after the server accepts the code request, so a failed send leaves the button
     * enabled for another try.
     */
    private void startCountDown() {
        //计时
        getCodeButton.setBackgroundResource(R.drawable.bg_login_verifying_btn);
        getCodeButton.setEnabled(false);
        countDownTimer.start();
    }

    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division: 29500 ms remaining displays 29.
            getCodeButton.setText(asActivity().getString(R.string.resent_verify_code_sec,
                    millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the background, the enabled state and the label that startCountDown and
            // onTick changed.
            getCodeButton.setBackgroundResource(R.drawable.bg_login_verify_btn);
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.get_verify_code);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_verify_code_btn:
                // The same number check guards both the code request and the login, so neither
                // request is made with a number it rejects.
                if (!AppUtils.containsMatch(mobileEdit.getText().toString())) {
                    ToastUtil.showToast(asActivity(), "手机号不正确");
                    return;
                }
                sendLoginCode();
                break;
            case R.id.more_login_ways_tv:
                startActivity(new Intent(MobileLoginActivity.this, LoginActivity.class));
                break;
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.login_btn:
                if (!AppUtils.containsMatch(mobileEdit.getText().toString())) {
                    ToastUtil.showToast(asActivity(), "手机号不正确");
                    return;
                }
                login();
                break;
            case R.id.user_deal_tv:
                AppUtils.startWebPage(this, "https://www.shop.example/i/user_agreement/", "", "", false);
                break;
            case R.id.user_private_tv:
                AppUtils.startWebPage(this, "https://www.shop.example/i/user_agreement/?act=privacy", "", "", false);
                break;
        }
    }

    private void login() {
        // The callback dismisses this dialog first, before any branch, so it closes on success, on
        // failure and when no user is parsed.
        loadingDialog.show(getSupportFragmentManager(), "tag");
        mobile = mobileEdit.getText().toString();
        code = codeEdit.getText().toString();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        NetWebManager.getInstance().request("login/codeLogin", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                loadingDialog.dismiss();
                if (response.isSuccess()) {
                    CommonResponse commonResponse = JSON.parseObject(response.body, CommonResponse.class);
                    User user = JSON.parseObject(commonResponse.getItems(), User.class);
                    // With no parsed user nothing is stored and no message is shown.
                    if (user == null) {
                        return;
                    }
                    // Marks this session as not coming from a third-party login before it is
                    // stored as the current user.
                    user.setFromThirdLogin(false);
                    LCApplication.getInstance().setUser(user);
                    // Other components learn of the login through this local broadcast; this
                    // screen does not finish here but through its onLogin override.
                    LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
                    TalkingDataAppCpa.onLogin(user.getUserId());
                } else {
                    // Any failure shows the server message; no error code is checked here.
                    ToastUtil.showToast(asActivity(), response.error.message);
                }
            }
        });
    }

    /**
     * Overrides the inherited login hook to close this screen.
     */
    @Override
    public void onLogin() {
        finish();
    }

    private void sendLoginCode() {
        mobile = mobileEdit.getText().toString();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        NetWebManager.getInstance().request("login/sendLoginCode", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    startCountDown();
                } else {
                    // Uses Toast directly rather than ToastUtil, with the short duration.
                    Toast.makeText(asActivity(), response.error.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // the button after the activity is gone.
        countDownTimer.cancel();
    }
}
