package com.velbelio.iinterface;

/**
 * Implemented by screens that reload their data when RefreshAddressListReceiver fires.
 */
public interface ActivityCallbacks {
    void onRefresh();
}
