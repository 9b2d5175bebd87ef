package cn.sharesdk.framework;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry point: one platform object per name, as ShareSDK keeps them.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /** null for a name that is not one of the app's platforms. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = create(name);
            if (platform != null) {
                platforms.put(name, platform);
            }
        }
        return platform;
    }

    private static Platform create(String name) {
        switch (name) {
            case SinaWeibo.NAME: return new SinaWeibo();
            case QQ.NAME: return new QQ();
            case TencentWeibo.NAME: return new TencentWeibo();
            case Douban.NAME: return new Douban();
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            default: return null;
        }
    }
}
