/*
 * Base FragmentActivity that reports each pause and resume to Umeng's MobclickAgent. On every
 * start it opens PermissionApplyActivity while any permission in PermissionList.permissions is
 * still missing.
 */
package com.velbelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.easypermissions.PermissionList;
import com.velbelio.easypermissions.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 代替Activity的基类
 * 主要用于友盟统计
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The check runs in onStart rather than onCreate, so it runs again each time the screen
		// comes back into view, including after the permission screen closes.
		if (!PermissionUtil.hasPermissions(this, PermissionList.permissions)) {
			startActivity(new Intent(this, PermissionApplyActivity.class));
		}
	}
}
