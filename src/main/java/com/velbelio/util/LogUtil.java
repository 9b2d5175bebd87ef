/*
 * Static wrappers over android.util.Log. Every method returns silently when the tag or message is
 * null, and writes nothing while enabled is false. logError and logErrorMessage behave alike, as
 * do logDebug(String, String) and logDebugMessage; they differ only in name.
 */
package com.velbelio.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Public and mutable, so setting it to false anywhere silences every method here at once.
	 */
	public static boolean enabled = true;

	public static void logError(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if(enabled)
			Log.e(tag, msg);
	}
	
	public static void logDebug(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void logErrorMessage(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if(enabled)
			Log.e(tag, msg);
	}

	/**
	 * Same null and enabled checks, plus the throwable's stack trace is passed to Log.e.
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		if(tag == null || msg == null)
			return;
		if(enabled)
			Log.e(tag, msg, tr);
	}

	public static void logDebugMessage(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Concatenates the arguments in order through string conversion. For example, ("T", "a", 1,
	 * null) logs "a1null", and an empty argument list logs an empty string.
	 */
	public static void logDebug(String tag, Object... arg) {
		if(tag == null || arg == null)
			return;
		if (enabled) {
			String msg = "";
			for (int i = 0; i < arg.length; i++) {
				msg += arg[i];
			}
			Log.d(tag, msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void logWarning(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if (enabled) {
			Log.w(tag, msg);
		}
	}

	public static void logVerbose(String tag, String msg) {
		if(tag == null || msg == null)
			return;
		if (enabled) {
			Log.v(tag, msg);
		}
	}
}
