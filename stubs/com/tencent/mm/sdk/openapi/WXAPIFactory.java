package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory: the WeChat app is not installed here, so nothing can be
 * shared or paid through it. Only a test's own setWXAppInstalled call can say otherwise.
 */
public class WXAPIFactory {

    private static volatile boolean installed;

    /** For tests only. */
    public static void setWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
    }

    /**
     * The context and appId go unused; the real handle uses the context to look for the installed
     * WeChat package.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            // Never taken: no payment is made here, even when a test says WeChat is installed.
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
