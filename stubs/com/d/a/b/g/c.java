package com.d.a.b.g;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The WeChat SDK's factory under its obfuscated name: a(context, appId).a() is
 * WXAPIFactory.createWXAPI(context, appId).isWXAppInstalled() (see the WXAPIFactory stand-in).
 */
public class c {

    private final IWXAPI api;

    private c(IWXAPI api) {
        this.api = api;
    }

    public static c a(Context context, String appId) {
        return new c(WXAPIFactory.createWXAPI(context, appId));
    }

    public boolean a() {
        return api.isWXAppInstalled();
    }
}
