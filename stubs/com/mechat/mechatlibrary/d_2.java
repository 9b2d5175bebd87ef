package com.mechat.mechatlibrary;

import android.content.Context;

/**
 * Stand-in for MeChat's online configuration (obfuscated name): two on/off settings.
 */
public class d_2 {

    public d_2(Context context) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
