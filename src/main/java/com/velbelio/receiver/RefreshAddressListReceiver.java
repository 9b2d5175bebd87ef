/*
 * Keeps the context that created it as ActivityCallbacks and calls its onRefresh for every
 * broadcast, whatever the intent contains.
 */
package com.velbelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbelio.iinterface.ActivityCallbacks;

/**
 * Registered for "com.velbelio.intent.action.refresh_address_list"; asks its screen to reload.
 */
public class RefreshAddressListReceiver extends BroadcastReceiver {
    private ActivityCallbacks callbacks;

    public RefreshAddressListReceiver(Context context) {
        // The context must implement ActivityCallbacks, or this cast throws ClassCastException
        // during construction.
        callbacks = (ActivityCallbacks) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callbacks.onRefresh();
    }
}
