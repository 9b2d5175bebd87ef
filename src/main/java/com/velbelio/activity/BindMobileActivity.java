/*
 * Binds a phone number to the logged-in user on a single screen. The code button checks the number
 * with AppUtils.containsMatch and asks the server to text a code for use bind_mobile. On success
 * the button locks itself behind a 30-second countdown. The bind button sends the number, the code
 * and the user id to user/bindMobile, stores the number on the current user and closes the screen.
 * The base title bar is hidden, and the layout's own title and back view are used instead.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.TreeMap;

/**
 * 手机号码绑定Activity
 */
public class BindMobileActivity extends BaseSlidingActivity {
	private VerifyCountDownTimer countDownTimer;
	private String mobile;//手机号码
	private String verifyCode;//手机验证码
	EditText phoneEditText;//手机号码编辑框
	EditText verifyCodeEditText;//手机验证码编辑框
	Button getVerifyCodeButton;//获取验证码Button
	private LoadingDialogFragment loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		hideTitleBar();
		((TextView)findViewById(R.id.title_tv)).setText("手机绑定");
        phoneEditText = (EditText) findViewById(R.id.mobile_et);
		verifyCodeEditText = (EditText) findViewById(R.id.verifycode_et);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verify_code_btn);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.title_back_iv).setOnClickListener(this);
		// 30000 ms in total with a tick every 1000 ms drives the per-second label on the code
		// button.
		countDownTimer = new VerifyCountDownTimer(30000,1000);
		loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.loading));
	}
	
	@Override
	public void onClick(View v) {
		// Base handling runs first, so title-bar ids still reach their hooks before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_verify_code_btn:
			// The number is checked again at bind time because the field can change after the code
			// was sent.
			if(!AppUtils.containsMatch(phoneEditText.getText().toString())){
				ToastUtil.showToast(asActivity(), "手机号不正确");
				return;
			}
			requestVerifyCode();
			break;
		case R.id.login_btn:
			if(!AppUtils.containsMatch(phoneEditText.getText().toString())){
				ToastUtil.showToast(asActivity(), "手机号不正确");
				return;
			}
			bindMobile();
			break;
		case R.id.title_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	

	class VerifyCountDownTimer extends CountDownTimer{

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 29500 ms left shows as 29 seconds.
			getVerifyCodeButton.setText(asActivity().getString(R.string.resent_verify_code_sec, millisUntilFinished/1000));
		}

		/**
		 * Restores the normal background, the enabled state and the label so a new code can be
		 * requested.
		 */
		@Override
		public void onFinish() {
			getVerifyCodeButton.setBackgroundResource(R.drawable.bg_login_verify_btn);
			getVerifyCodeButton.setEnabled(true);
			getVerifyCodeButton.setText(R.string.get_verify_code);
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void requestVerifyCode() {
		// The number is read at request time. The params go into a TreeMap, which keeps them
		// ordered by key.
		mobile = phoneEditText.getText().toString();
		TreeMap<String, String> params = new TreeMap<String, String>();
    	params.put("mobile_key", AppUtils.encodeUtf8(mobile));
    	params.put("mobile", mobile);
    	params.put("use", "bind_mobile");
    	NetWebManager.getInstance().request("sms/getCode", params, true, new ResponseCallback() {
        	@Override
        	public void onResponse(ApiResponse response) {
     			// The button locks only after the server accepts the request. On failure it stays
     			// enabled and the server's message is shown.
     			if (response.isSuccess()) {
     				startCountDown();
     			} else {
     					Toast.makeText(asActivity(), response.error.message, Toast.LENGTH_SHORT).show();

     			}
        	}
        });
    	
	}

	private void startCountDown() {
		getVerifyCodeButton.setBackgroundResource(R.drawable.bg_login_verifying_btn);
		getVerifyCodeButton.setEnabled(false);
		countDownTimer.start();
	}
	/**
	 * 绑定手机号
	 */
	private void bindMobile() {
	    // The loading dialog is dismissed in the callback on both success and failure.
	    loadingDialog.show(getSupportFragmentManager(), "tag");
        mobile = phoneEditText.getText().toString();
        verifyCode = verifyCodeEditText.getText().toString();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("code", verifyCode);
        params.put("mobile", mobile);
        // Requires a logged-in user, since getCurrentUser is dereferenced here without a check.
        params.put("uid", LCApplication.getCurrentUser().getUserId());
        NetWebManager.getInstance().request("user/bindMobile", params, false,
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        loadingDialog.dismiss();
                        if (response.isSuccess()) {
                            // Stores the number captured when the request was sent, not the
                            // field's current text.
                            LCApplication.getCurrentUser().setMobile(mobile);
                            Toast.makeText(asActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            ToastUtil.showToast(asActivity(), response.error.message);
                        }
                    }
                });
	}
}
