package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JPush's receiver base: with no push service, nothing is delivered to it.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Ignores all; JPush's dispatches to callback methods.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
