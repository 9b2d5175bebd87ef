package com.tendcloud.appcpa;

import android.content.Context;

/**
 * Stand-in for TalkingData's ad-tracking SDK: its servers can't be had here, so reports are
 * dropped.
 */
public class TalkingDataAppCpa {

    public static void init(Context context) {
    }

    public static void onLogin(String accountId) {
    }

    public static void onPlaceOrder(String accountId, Order order) {
    }

    public static void onOrderPaySucc(String accountId, String orderId, int amount, String currencyType, String payType) {
    }
}
