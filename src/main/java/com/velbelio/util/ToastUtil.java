/*
 * Shows short or long toasts through one shared static Toast. The first call creates it with the
 * caller's context, and later calls only change its text and duration before showing it again. So
 * a new message replaces the visible one instead of queueing behind it. Empty or null text and
 * negative resource ids are ignored.
 */
package com.velbelio.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Created lazily on first use and then reused for the life of the process.
	 */
	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if(TextUtils.isEmpty(msg)){
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			// The shared toast may last have been shown long, so the duration is reset on every
			// call.
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		// Only negative ids are rejected; zero passes this check and reaches the resource lookup.
		if(resId < 0){
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showLongToast(Context context, String msg) {
		if(TextUtils.isEmpty(msg)){
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
			// Sets the long duration again because a short-toast call may have changed it on the
			// shared instance.
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showLongToast(Context context, int resId) {
		if(resId < 0){
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
}
