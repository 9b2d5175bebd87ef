package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Tencent Weibo platform (see Platform); the id is the one the app's login table uses.
 */
public class TencentWeibo extends Platform {

    public static final String NAME = "TencentWeibo";

    public TencentWeibo() {
        super(3);
    }
}
