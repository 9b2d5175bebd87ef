package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK, the base of ShareSDK: nothing to set up, its servers can't be had here.
 */
public class MobSDK {

    public static void init(Context context) {
    }
}
