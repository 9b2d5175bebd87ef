package com.tendcloud.appcpa;

/**
 * Stand-in for TalkingData's order record, as reported with onPlaceOrder (which drops it).
 */
public class Order {

    public static Order createOrder(String orderId, int total, String currencyType) {
        return new Order();
    }
}
