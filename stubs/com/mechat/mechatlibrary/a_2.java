package com.mechat.mechatlibrary;

import android.content.Context;

import com.mechat.mechatlibrary.c.e;

/**
 * Stand-in for the MeChat (美洽) customer-service SDK's client, under its obfuscated names. The
 * MeChat service can't be had here: initialisation reports failure, and no chat opens.
 */
public class a_2 {

    private static final a_2 instance = new a_2();

    /** Initialises the SDK with the app key; the callback's b(String) reports the failure. */
    public static void a(Context context, String appKey, e callback) {
        callback.b("MeChat service not reachable");
    }

    /** The client singleton. */
    public static a_2 a() {
        return instance;
    }

    public void f() {
    }

    /** Opens the chat in the given chat fragment; without the service nothing opens. */
    public void a(c_2 chatFragment) {
    }
}
