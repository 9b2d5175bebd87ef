package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Baidu's device-id SDK: the CUID is a random id made on first use and kept in the
 * app's preferences, so it stays the same for this installation.
 */
public class CommonParam {

    public static synchronized String getCUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("baidu_cuid", Context.MODE_PRIVATE);
        String cuid = prefs.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("cuid", cuid).apply();
        }
        return cuid;
    }
}
