package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent under its obfuscated name.
 */
public class b_2 {

    /** onEvent */
    public static void a(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** onEvent */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    /** setDebugMode */
    public static void a(boolean debug) {
    }

    /** onPause */
    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    /** onResume */
    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }
}
