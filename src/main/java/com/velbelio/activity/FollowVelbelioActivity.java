/*
 * Lists several follow entries. Each opens through AppUtils.startWebPage, except one that launches
 * an installed app directly. initViews makes this class the click listener of every row and sets
 * each row's label, and onClick switches on the view id. The base class onClick runs after that
 * switch.
 */
package com.velbelio.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ToastUtil;

public class FollowVelbelioActivity extends BaseSlidingActivity implements
		View.OnClickListener {
	private View wwwView;
	private View weixinView;
	private View sinaWeiboView;
	private View tencentWeiboView;
	private View doubanView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_velbelio_douban:
			AppUtils.startWebPage(this, "http://site.douban.com/100000", "好店",
					"", true);
			break;
		case R.id.follow_velbelio_www:
			AppUtils.startWebPage(this, "http://www.shop.example", "好店", "",
					true);
			break;
		case R.id.follow_velbelio_weixin:
			// getPackageInfo throws NameNotFoundException when the package is absent. That leaves
			// packageInfo null, so a toast is shown instead of a launch.
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						"com.tencent.mm", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if(packageInfo == null)
				ToastUtil.showLongToast(this, R.string.no_wechat);
			else{
				// An explicit component is launched with FLAG_ACTIVITY_NEW_TASK, so the other app
				// opens in its own task.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.follow_velbelio_sinaweibo:
			AppUtils.startWebPage(this, "http://m.weibo.cn/u/1234567890?wm=3002",
					"好店", "", true);
			break;
		case R.id.follow_velbelio_tencentweibo:
			AppUtils.startWebPage(this,
					"http://e.t.qq.com/shopaccount", "好店", "", true);
			break;
		default:
			break;
		}
		// Called after the switch for every id, including the ones matched above.
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_velbelio);
		initViews();
		setLeftIcon(R.drawable.actionbar_navigation_back);
	}

	private void initViews() {
		wwwView = findViewById(R.id.follow_velbelio_www);
		weixinView = findViewById(R.id.follow_velbelio_weixin);
		sinaWeiboView = findViewById(R.id.follow_velbelio_sinaweibo);
		tencentWeiboView = findViewById(R.id.follow_velbelio_tencentweibo);
		doubanView = findViewById(R.id.follow_velbelio_douban);

		wwwView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		sinaWeiboView.setOnClickListener(this);
		tencentWeiboView.setOnClickListener(this);
		doubanView.setOnClickListener(this);

		setItemText(wwwView, R.string.follow_velbelio_www);
		setItemText(weixinView, R.string.follow_velbelio_weixin);
		setItemText(sinaWeiboView, R.string.follow_velbelio_sina);
		setItemText(tencentWeiboView, R.string.follow_velbelio_tencent);
		setItemText(doubanView, R.string.follow_velbelio_douban);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each row is a layout holding a TextView with id name, and the label goes there. The TextView
	 * is returned, but the callers here ignore it.
	 */
	private TextView setItemText(View view, int strId) {
		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(strId);
		return textView;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	/**
	 * Does nothing when the right title button is pressed.
	 */
	@Override
	public void onRightClick() {
	}

	@Override
	public boolean isBackMode() {
		return false;
	}
}
