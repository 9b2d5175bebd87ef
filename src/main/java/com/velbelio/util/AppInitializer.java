/*
 * Passes the context from getApplicationContext, rather than an activity, to
 * TalkingDataAppCpa.init.
 */
package com.velbelio.util;

import android.app.Application;

import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * Starts the analytics SDK that the order and login screens report to.
 */
public class AppInitializer {

    public static void init(Application application) {
        TalkingDataAppCpa.init(application.getApplicationContext());
    }
}
