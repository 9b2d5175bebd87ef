/*
 * Gets a device token from the server and signs requests with it through a native library. Two
 * flags hold the state. mIsSuccess means a token is stored and signing can proceed, and mIsSync
 * means a token fetch is in flight. syncSign starts a fetch when no token is stored. When the
 * answer arrives it either releases the waiting requests through RequestQueue.processQueue or
 * fails them all through dispatchResponse. getSign returns "" until init has marked the main
 * process, and it tries syncSign once when no token is ready.
 */
package com.velbelio.webUtil;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.util.LogUtil;

import java.util.Random;
import java.util.TreeMap;

public class AntiSpam {

	private static boolean mIsMainProcess;
	private static boolean mIsInit;

	/**
	 * Both flags are volatile because RequestQueue reads them without the class lock, and the
	 * fetch callback writes them from another thread.
	 */
	private static volatile boolean mIsSuccess;
	private static volatile boolean mIsSync;

	public static final String DEVICE_TOKEN = "deviceToken";

	public static final String TAG = "AntiSpam";

	static {
		// If loading fails it is ignored, and the native methods then throw UnsatisfiedLinkError
		// when they are called.
		try {
			System.loadLibrary("antispam");
		} catch (UnsatisfiedLinkError e) {
			// ignore
		}
	}

	public native static String generateSign(String cuid, String deviceToken, String timestamp, String versionCode, boolean sign);

	public native static String generateLocalSign(String cuid, String nonce, String timestamp, String versionCode, boolean sign);

	/**
	 * Only the first call takes effect; later calls cannot change the process flag.
	 */
	public synchronized static void init(boolean isMainProcess) {
		if (mIsInit) {
			return;
		}
		mIsInit = true;
		mIsMainProcess = isMainProcess;
	}

	public static boolean isSuccess() {
		return mIsSuccess;
	}

	public static boolean isSync() {
		return mIsSync;
	}

	public static synchronized boolean syncSign() {

		// While a fetch is in flight, callers get the current result (normally false) and no
		// second fetch is started.
		if (mIsSync) {
			return mIsSuccess;
		} else {
			mIsSync = true;
		}

		// needGetToken decides who clears mIsSync: the async callback clears it when a fetch was
		// started, and the finally block clears it otherwise.
		boolean needGetToken = false;
		try {
			if (!mIsSuccess) {
				String deviceToken = GlobalSettings.getInstance().getString(DEVICE_TOKEN, "");
				needGetToken = TextUtils.isEmpty(deviceToken);
				if (needGetToken) {
					LogUtil.logDebugMessage(TAG, "nativeInitAntispam start");
					// The nonce is always six digits, in the range 100000 to 999999.
					int nonce = new Random().nextInt(900000) + 100000;
					long timestamp = System.currentTimeMillis();
					// The last argument is true for odd timestamps, for example 1001 gives true
					// and 1000 gives false.
					String sign = generateLocalSign(NetWebManager.getInstance().getCuid(), String.valueOf(nonce), String.valueOf(timestamp), String.valueOf(LCApplication.versionCode), (timestamp % 2) == 1);
					TreeMap<String, String> params = new TreeMap<String, String>();
					params.put("timestamp", String.valueOf(timestamp));
					params.put("nonce", String.valueOf(nonce));
					params.put("sign", sign);
					// The callback runs after syncSign has returned, so this call returns false,
					// and the queue is drained only once the token arrives.
					NetWebManager.getInstance().fetch("client/getDeviceToken", params, true, new NetWebManager.ResponseCallback() {
						@Override
						public void onResponse(ApiResponse response) {
							if (response.isSuccess()) {
								String deviceToken = null;
								try {
									JSONObject body = NetWebManager.getInstance().getItemObject(response);
									deviceToken = body.getString("device_token");
								} catch (Exception e1) {
									deviceToken = null;
								}
								// Only a non-empty token marks success; a missing or malformed
								// body fails every queued request with one error response.
								if (!TextUtils.isEmpty(deviceToken)) {
									GlobalSettings.getInstance().putString(DEVICE_TOKEN, deviceToken);
									mIsSuccess = true;
								}
								if (mIsSuccess) {
									RequestQueue.getInstance().processQueue();
								} else {
									ApiResponse errorResponse = new ApiResponse();
									errorResponse.error = new ApiError(2000003, "获取device_token失败");
									RequestQueue.getInstance().dispatchResponse(errorResponse);
								}
							} else {
								RequestQueue.getInstance().dispatchResponse(response);
							}
							// mIsSync is cleared last, after the queue has been drained or failed,
							// so a later call can start a new fetch.
							mIsSync = false;
						}
					});
				} else {
					// A token stored earlier is reused without a network call, and queued requests
					// are released at once.
					mIsSuccess = true;
					RequestQueue.getInstance().processQueue();
				}
			}
		} catch (Exception e) {
			LogUtil.logDebugMessage(TAG, "AntiSpam init failed");
		} finally {
			if (!needGetToken) {
				mIsSync = false;
			}
		}

		return mIsSuccess;
	}

	/**
	 * Signs with the stored token; if syncSign had to start an async fetch, mIsSuccess is still
	 * false here and "" is returned.
	 */
	public static String getSign(long timestamp) {
		if (!mIsMainProcess) {
			return "";
		}
		if (mIsSuccess) {
			LogUtil.logDebugMessage(TAG, "nativeGetSign start");
			String sign = generateSign(NetWebManager.getInstance().getCuid(), GlobalSettings.getInstance(LCApplication.getAppContext()).getString(AntiSpam.DEVICE_TOKEN, ""), String.valueOf(timestamp), String.valueOf(LCApplication.versionCode), (timestamp % 2) == 1);
			LogUtil.logDebugMessage(TAG, "nativeGetSign end");
			return sign;
		} else {
			LogUtil.logWarning(TAG, "AntiSpam Not Inited,Try init once");
			syncSign();
			if (mIsSuccess) {
				LogUtil.logDebugMessage(TAG, "nativeGetSign start");
				String sign = generateSign(NetWebManager.getInstance().getCuid(), GlobalSettings.getInstance(LCApplication.getAppContext()).getString(AntiSpam.DEVICE_TOKEN, ""), String.valueOf(timestamp), String.valueOf(LCApplication.versionCode), (timestamp % 2) == 1);
				LogUtil.logDebugMessage(TAG, "nativeGetSign end");
				return sign;
			} else {
				return "";
			}
		}
	}

	/**
	 * mIsSync is not touched, so a fetch already in flight still finishes and can set mIsSuccess
	 * again.
	 */
	public static void resetAntiSpam() {
		LogUtil.logDebugMessage(TAG, "resetAntiSpam");
		GlobalSettings.getInstance(LCApplication.getAppContext()).putString(DEVICE_TOKEN, "");
		mIsSuccess = false;
	}

}
