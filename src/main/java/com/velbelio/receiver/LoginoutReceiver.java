/*
 * Forwards app-wide login, logout and back-to-home broadcasts to a PhaseCallbacks listener given
 * at construction. On the exit action, it finishes that listener when it is a FragmentActivity.
 * The action checks are separate ifs, but since each compares against a distinct string, one
 * intent triggers at most one of them.
 */
package com.velbelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.velbelio.iinterface.PhaseCallbacks;

public class LoginoutReceiver extends BroadcastReceiver {

	/**
	 * Receives every callback for the receiver's lifetime.
	 */
	private PhaseCallbacks listener;

	public LoginoutReceiver(PhaseCallbacks listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 登出
		if ("com.velbelio.intent.action.logout".equals(intent.getAction())) {
			listener.onLogout();
		}
		// 返回首页
		if ("com.velbelio.intent.action.backtohome".equals(intent.getAction())) {
			listener.onBackToHome();
		}
		// 登陆
		if ("com.velbelio.intent.action.login".equals(intent.getAction())) {
			listener.onLogin();
		}
		// 退出
		if ("com.velbelio.intent.action.exit".equals(intent.getAction())) {
			// Finishes the activity that owns this receiver; the context handed in is the application.
			if(listener instanceof FragmentActivity){
				FragmentActivity activity = (FragmentActivity)listener;
				activity.finish();
			}
		}
	}
}
