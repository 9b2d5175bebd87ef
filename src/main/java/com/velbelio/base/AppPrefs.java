/*
 * Per-user preferences kept in their own SharedPreferences file, "app_prefs", reached through a
 * lazily built, synchronized singleton; its set methods are aliases of the inherited put methods.
 */
package com.velbelio.base;

import android.content.Context;

/**
 * The logged-in user's own preferences, kept apart from GlobalSettings so that logout clears them alone.
 */
public class AppPrefs extends GlobalSettings {
    private static AppPrefs instance;

    private AppPrefs(Context context) {
        super(context, "app_prefs");
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }
}
