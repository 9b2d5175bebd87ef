/*
 * Wraps one SharedPreferences file as a singleton of typed getters and putters, with a protected
 * constructor so a subclass can open a different file. Each put takes effect in memory at once and
 * is written to disk in the background. clear empties only the file of the instance it is called
 * on.
 */
package com.velbelio.base;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {
    /**
     * A subclass such as AppPrefs keeps its own instance; this field holds only the
     * "global_settings" instance.
     */
    private static GlobalSettings instance;
    private final SharedPreferences prefs;

    protected GlobalSettings(Context context, String name) {
        // The application context is taken, so the long-lived singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static GlobalSettings getInstance() {
        // This form depends on LCApplication's context being available when it is first called.
        return getInstance(LCApplication.getAppContext());
    }

    public static synchronized GlobalSettings getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalSettings(context, "global_settings");
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
