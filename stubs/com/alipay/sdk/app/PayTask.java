package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask: neither the Alipay app nor its servers can be had here,
 * so every payment answers unpaid, as when the user leaves the cashier (resultStatus 6001). Only a
 * test's own setResult call can make it answer otherwise.
 */
public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String result = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the raw result string that pay() answers from now on. */
    public static void setResult(String rawResult) {
        result = rawResult;
    }

    /** Blocks in the real SDK, so it is called off the main thread; answers at once here. */
    public String pay(String orderInfo) {
        return result;
    }
}
