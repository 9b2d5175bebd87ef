/*
 * Shows rule text fetched from user/redRule in one TextView, with a loading dialog while the
 * request runs. The right icon closes the screen, and the left icon is cleared and ignores clicks.
 * A failed request only toasts the server message and leaves the text empty.
 */
package com.velbelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.fragment.CustomDialogFragment;
import com.velbelio.model.CommonResponse;
import com.velbelio.util.ToastUtil;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import java.util.TreeMap;

public class CouponDisplayActivity extends BaseSlidingActivity {
	private CustomDialogFragment loadingDialog;
	private TextView ruleText;
	@Override
	public boolean isBackMode() {
		// False disables the base class's back-arrow behaviour; this screen is closed from the
		// right icon instead.
		return false;
	}
	
	@Override
	public void onRightClick() {
		finish();
	}
	
	@Override
	public void onLeftClick() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_display);
		setRightIcon(R.drawable.close);
		setLeftIcon(-1);
		ruleText = (TextView) findViewById(R.id.red_rule_tv);
		loadingDialog = CustomDialogFragment.newInstance(0);
		loadingDialog.setMessage2(getString(R.string.loading));
		
		loadRules();
	}

	private void loadRules() {
		showLoading(true);
		
		// The request carries no parameters.
		TreeMap<String, String> params = new TreeMap<String, String>();
		NetWebManager.getInstance().request("user/redRule", params, true,
				new NetWebManager.ResponseCallback() {
					@Override
					public void onResponse(ApiResponse resp) {
						showLoading(false);
						
						if (resp.isSuccess()) {
							CommonResponse rsp = JSON.parseObject(resp.body, CommonResponse.class);
							// The rule holds literal backslash-r-backslash-n text, four
							// characters, rather than line breaks. Each such sequence becomes a
							// real newline, so "a\r\nb" shows as two lines.
							ruleText.setText(JSON.parseObject(rsp.getItems()).getString("rule").replace("\\r\\n", "\n"));
						} else {
							ToastUtil.showToast(CouponDisplayActivity.this, resp.error.message);
						}
					}
				});
	}

	/**
	 * True shows the shared dialog in a new transaction; false dismisses it, allowing state loss
	 * in case the response arrives after the activity saved its state.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			ft1.setTransition(4097);
			loadingDialog.show(ft1, "custom_loading_fragment");
		} else {
			loadingDialog.dismissAllowingStateLoss();
		}
	}
}
