/*
 * init does nothing here; JPush's starts its service.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's entry point: the push service can't be had here, so the device
 * never registers and no push arrives.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** Empty until registered, as JPush answers; here it never registers. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
