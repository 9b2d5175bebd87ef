package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Douban platform (see Platform); the id is the one the app's login table uses.
 */
public class Douban extends Platform {

    public static final String NAME = "Douban";

    public Douban() {
        super(4);
    }
}
