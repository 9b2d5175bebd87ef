package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's QQ platform (see Platform); the id is the one the app's login table uses.
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(2);
    }
}
