package cn.sharesdk.wechat.utils;

/**
 * ShareSDK's error for a WeChat action without the WeChat app installed.
 */
public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("WeChat client not installed");
    }
}
