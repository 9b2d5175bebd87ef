/*
 * Builds ShareSDK share parameters for a named target platform, starts the share, and reports the
 * outcome to the caller's Handler as a Message code. Each share method branches on the platform
 * name: WeChat, QQ and WeChat Moments get webpage shares with a link, and any other name falls
 * through to a text share with an optional image. Every branch follows the same steps: fetch the
 * platform, call removeAccount(false), attach the listener from getListener, then call share. The
 * listener has to be attached before share, or the callbacks never reach the handler. No state is
 * kept between calls.
 */
package com.velbelio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

/**
 * 分享辅助类
 */
public class ShareHelper {

    /**
     * Turns ShareSDK callbacks into Handler messages using arg1 codes: 1 done, 2 error, 3
     * cancelled, 4 WeChat client not installed. Handler.sendMessage queues each message on the
     * handler's own thread, so the caller can touch the UI there. A null handler fails only when a
     * callback fires.
     */
    public static PlatformActionListener getListener(final Handler handler) {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Message m = new Message();
                m.arg1 = 1;
                handler.sendMessage(m);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                Message m = new Message();
                // A missing WeChat app gets its own code so the caller can show a distinct prompt.
                // Both error codes carry the throwable in obj.
                if (throwable instanceof WechatClientNotExistException) {
                    m.arg1 = 4;
                } else {
                    m.arg1 = 2;
                }
                m.obj = throwable;
                handler.sendMessage(m);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message m = new Message();
                m.arg1 = 3;
                handler.sendMessage(m);
            }
        };
    }


    /**
     * 分享到第三方.
     */
    public static void shareToPlatform(Context context, String shareItemName, final Handler handler) {
        // A fixed remote image is used as the thumbnail in every branch of this method.
        final String thumb = "http://imgs-qn.shop.example/ware/goods/big/2/246/246744.jpg";
        // Calling equals on shareItemName means a null name throws before anything is shared.
        if (shareItemName.equals(Wechat.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            sp.setText("悦物，随身的生活美学指南。达人和朋友会帮你找到最需要、最酷的产品。一起来玩吧！");
            sp.setUrl("http://www.shop.example");

            Platform p = ShareSDK.getPlatform(shareItemName);
            // Every share starts by calling removeAccount(false) on the platform before the
            // listener is attached.
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(QQ.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            sp.setText("悦物，随身的生活美学指南。达人和朋友会帮你找到最需要、最酷的产品。一起来玩吧！");
            // QQ takes the link through setTitleUrl, whereas the WeChat branches use setUrl.
            sp.setTitleUrl("http://www.shop.example");

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(WechatMoments.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            // Moments is given a title but no text, unlike the WeChat chat branch above.
            sp.setTitle("悦物，随身的生活美学指南。");
            sp.setUrl("http://www.shop.example");

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else {
            // Any unmatched name, for example Sina Weibo, gets no share type, and the link is put
            // inside the text itself.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setImageUrl(thumb);
            sp.setText("我想与你分享悦物APP，它代表了有趣有品的生活，达人和朋友会帮你找到最需要、最酷的产品。一起来玩吧！@i悦物 http://www.shop.example");
            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        }
    }

    /**
     * Passes desc as both the title and the description.
     */
    public static void share(Context context, String thumb, String desc, String shareItemName, final Handler handler, String shareUrl) {
        shareContent(context, thumb, desc, desc, shareItemName, handler, shareUrl);
    }

    /**
     * 分享到第三方.
     */
    public static void shareContent(Context context, String thumb, String desc, String title, String shareItemName, final Handler handler, String shareUrl) {
        if (shareItemName.equals(Wechat.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            sp.setTitle(title);
            sp.setText(desc);
            sp.setUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(QQ.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            sp.setTitle(title);
            sp.setText(desc);
            sp.setTitleUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(WechatMoments.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            // Moments uses desc as its title, so the title argument is ignored for this platform.
            sp.setTitle(desc);
            sp.setUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else {
            // Empty string means no local image was found. For platforms other than Weibo, the
            // thumbnail is looked up in the image loader's disk cache, and that file's path is
            // used only if the file exists.
            String thumbInSD = "";
            if (!shareItemName.equals(SinaWeibo.NAME)) {
                File file = ImageLoader.getInstance().getDiskCache().get(thumb);
                if (file != null && file.exists()) {
                    thumbInSD = file.getAbsolutePath();
                }
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            // Weibo always gets the remote URL. The other platforms get the cached file path, or
            // no image at all when thumb was never cached.
            if (shareItemName.equals(SinaWeibo.NAME)) {
                sp.setImageUrl(thumb);
            } else if (!thumbInSD.equals("")) {
                sp.setImagePath(thumbInSD);
            }
            // In this branch no title or URL is set, so the shared content is desc alone.
            sp.setText(desc);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        }
    }

    /**
     * 分享小程序到微信.
     */
    public static void shareMiniProgram(String thumb, String title, final Handler handler, String path, String shareUrl) {
        // Always shares to the WeChat platform, with no platform argument; the path argument
        // selects the mini-program page.
        Platform.ShareParams sp = new Platform.ShareParams();
        // 11: 微信小程序分享类型
        sp.setShareType(11);
        sp.setImageUrl(thumb);
        sp.setTitle(title);
        sp.setText("我在悦物的心愿清单，来自悦物-随身的生活美学指南");
        sp.setWxPath(path);
        sp.setWxUserName("YOUR_MINI_PROGRAM_ID");
        // A web URL is set alongside the mini-program path.
        sp.setUrl(shareUrl);

        Platform p = ShareSDK.getPlatform(Wechat.NAME);
        p.removeAccount(false);
        p.setPlatformActionListener(getListener(handler));
        p.share(sp);
    }


    /**
     * 分享心愿到第三方.
     */
    public static void shareWishList(Context context, String thumb, String title, String shareItemName, final Handler handler, String shareUrl) {
        // Same dispatch as shareContent, except that a fixed wish-list slogan fills the text or
        // title slot that the caller does not supply.
        if (shareItemName.equals(Wechat.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            sp.setTitle(title);
            sp.setText("我在悦物的心愿清单，来自悦物-随身的生活美学指南");
            sp.setUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(QQ.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            // QQ reverses the WeChat chat layout: the fixed slogan becomes the title and the
            // caller's title becomes the text.
            sp.setTitle("我在悦物的心愿清单，来自悦物-随身的生活美学指南");
            sp.setText(title);
            sp.setTitleUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else if (shareItemName.equals(WechatMoments.NAME)) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setImageUrl(thumb);
            // Moments shows only the caller's title, with no slogan.
            sp.setTitle(title);
            sp.setUrl(shareUrl);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        } else {
            // Same disk-cache lookup as in shareContent: an uncached thumb on a platform other
            // than Weibo means the share goes out with no image.
            String thumbInSD = "";
            if (!shareItemName.equals(SinaWeibo.NAME)) {
                File file = ImageLoader.getInstance().getDiskCache().get(thumb);
                if (file != null && file.exists()) {
                    thumbInSD = file.getAbsolutePath();
                }
            }
            Platform.ShareParams sp = new Platform.ShareParams();
            if (shareItemName.equals(SinaWeibo.NAME)) {
                sp.setImageUrl(thumb);
            } else if (!thumbInSD.equals("")) {
                sp.setImagePath(thumbInSD);
            }
            // The caller's title is the only text in this branch, and no link is added.
            sp.setText(title);

            Platform p = ShareSDK.getPlatform(shareItemName);
            p.removeAccount(false);
            p.setPlatformActionListener(getListener(handler));
            p.share(sp);
        }
    }
}
