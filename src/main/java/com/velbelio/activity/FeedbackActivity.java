/*
 * Collects feedback text and a contact, and requires both to be non-blank after trimming. It then
 * posts them to user/feedBack, with a loading dialog shown until the response arrives. Success
 * shows a toast and closes the screen. Error code 20010 goes to onBadToken, and any other error
 * shows the server message while keeping the entered text.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class FeedbackActivity extends BaseSlidingActivity implements
		View.OnClickListener {

	private EditText opinionEditText;
	private EditText phoneEditText;
	private TextView sendText;

	private CustomDialogFragment loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_setting);
		loadingDialog = CustomDialogFragment.newInstance(0);
		initViews();
	}

	private void initViews() {
		// The standard title bar is hidden, so the layout's own btn_left is wired below and
		// handled in onClick as the way back.
		hideTitleBar();
		opinionEditText = (EditText) findViewById(R.id.feedback_et);
		phoneEditText = (EditText) findViewById(R.id.phone_et);
		phoneEditText.setTypeface(LCApplication.getTypeface());
		sendText = (TextView) findViewById(R.id.send_tv);
		sendText.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; after that, this method acts only on the send
		// and back views.
		super.onClick(v);
		if (v.getId() == R.id.send_tv) {
			if (opinionEditText.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(this, "意见不能为空");
				return;
			}
			if (phoneEditText.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(this, "联系方式不能为空");
				return;
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(4097);
			loadingDialog.show(transaction, "custom_loading_fragment");

			TreeMap<String, String> maps = new TreeMap<String, String>();
			// The trimmed values are sent, the same ones the checks above tested.
			maps.put("opinion", opinionEditText.getText().toString().trim());
			maps.put("mobile", phoneEditText.getText().toString().trim());
			NetWebManager.getInstance().request("user/feedBack", maps, false,
					new NetWebManager.ResponseCallback() {

						@Override
						public void onResponse(ApiResponse response) {
							loadingDialog.dismiss();
							if (response.isSuccess()) {
								ToastUtil.showToast(FeedbackActivity.this,
										"反馈已经提交");
								finish();
							} else if (response.error.code == 20010) {
								onBadToken();
							} else {
								ToastUtil.showToast(FeedbackActivity.this,
										response.error.message);
							}
						}
					});
		} else if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

}
