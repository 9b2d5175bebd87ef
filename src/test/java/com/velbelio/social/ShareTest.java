/*
 * Shares through ShareSDK from the settings screen, from a web page and from ShareHelper's direct
 * calls, with no platform client installed, and checks the toast each path shows. choose() opens a
 * screen's share popup, picks a platform button, and idles the main looper so results posted to
 * the main thread arrive. WeChat paths answer 未安装微信, while Weibo and QQ report the SDK's failure
 * reason. The listener from ShareHelper.getListener is then called directly to check the success
 * and cancel toasts.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.widget.PopupWindow;

import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MoreSettingActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.util.ShareHelper;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    private PopupWindow choose(android.app.Activity screen, int shareButton, int platformButton) {
        screen.findViewById(shareButton).performClick();
        // Takes the latest popup window anywhere in the app, so the share button click must be the
        // last thing that opened one.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(platformButton).performClick();
        ShadowLooper.idleMainLooper();
        return popup;
    }

    @Test
    public void sharingFromSettingsAndWebPagesAnswersAsWithoutThePlatformApps() {
        MoreSettingActivity settings = launch(MoreSettingActivity.class, new Intent());
        PopupWindow popup = choose(settings, R.id.share_velbelio_rl, R.id.btn_share_to_weixinfriends);
        // The popup closes once a platform is chosen, even though the share cannot go ahead.
        assertFalse(popup.isShowing());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        MainActivity main = launch(MainActivity.class, new Intent());
        AppUtils.startWebPage(main, NetWebManager.baseUrl + "page/topic/2", "厨房里的慢生活", "", true);
        WebPageActivity page = (WebPageActivity) follow(main);
        choose(page, R.id.btn_right_title, R.id.btn_share_to_sinaweibo);
        // The failure toast carries the SDK's error message word for word after 原因.
        assertEquals("分享失败 原因SinaWeibo client not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherShareKindsAndTheListenersCompleteAndCancel() {
        MoreSettingActivity settings = launch(MoreSettingActivity.class, new Intent());
        choose(settings, R.id.share_velbelio_rl, R.id.btn_share_to_qqweibo);
        assertEquals("分享失败 原因QQ client not installed", ShadowToast.getTextOfLatestToast());

        // The Handler uses the settings activity as its callback, so the messages ShareHelper
        // posts are handled there and shown as toasts.
        android.os.Handler handler = new android.os.Handler(settings);
        ShareHelper.shareMiniProgram("", "我的心愿清单", handler, "pages/wish", "http://127.0.0.1/wish");
        ShadowLooper.idleMainLooper();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        ShareHelper.shareWishList(settings, "", "我的心愿清单", SinaWeibo.NAME, handler, "http://127.0.0.1/wish");
        ShadowLooper.idleMainLooper();
        assertEquals("分享失败 原因SinaWeibo client not installed", ShadowToast.getTextOfLatestToast());

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Calls the listener as the SDK would on success. The toast is read only after idling the
        // looper, which delivers the handler message.
        ShareHelper.getListener(handler).onComplete(wechat, Platform.ACTION_SHARE, new java.util.HashMap<String, Object>());
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ShareHelper.getListener(handler).onCancel(ShareSDK.getPlatform(SinaWeibo.NAME), Platform.ACTION_SHARE);
        ShadowLooper.idleMainLooper();
        // The cancel toast begins with a space, and the assertion matches it exactly.
        assertEquals(" 已取消分享", ShadowToast.getTextOfLatestToast());
    }
}
