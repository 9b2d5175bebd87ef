package com.mechat.mechatlibrary;

import android.content.Context;

import com.mechat.mechatlibrary.c.h;

import java.util.Map;

/**
 * Stand-in for MeChat's user-info setter (obfuscated name): the service can't be had here, so
 * sending the user and product info fails.
 */
public class e_2 {

    public void a(Context context, Map<String, String> user, Map<String, String> product, h callback) {
        callback.a("MeChat service not reachable");
    }
}
