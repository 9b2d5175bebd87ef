/*
 * Robolectric tests of the more-settings screen and the screens it links to: sharing, the follow
 * overlay, cache clearing, push switches, colour templates and follow links. openMoreSettings logs
 * in as user 1402, opens MySelfSettingActivity and follows its right title button into
 * MoreSettingActivity. The static helpers do three jobs. One taps an entry and reads back the
 * started activity's class. One reads the resource id a drawable was made from. One opens the
 * share popup, taps a platform button and returns the resulting toast. Several tests change state
 * held in the server store or in singletons, and they wait with idleUntil for the background
 * answers.
 */
package com.velbelio.self;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.ColorModeActivity;
import com.velbelio.activity.FeedbackActivity;
import com.velbelio.activity.FollowVelbelioActivity;
import com.velbelio.activity.MoreSettingActivity;
import com.velbelio.activity.MySelfSettingActivity;
import com.velbelio.activity.PushSettingActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.db.LCDBManager;
import com.velbelio.manager.ColorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreSettingTest extends AppTestBase {

    private MoreSettingActivity openMoreSettings() {
        loginAs("1402");
        MySelfSettingActivity settings = launch(MySelfSettingActivity.class, new Intent());
        settings.findViewById(R.id.text_right).performClick();
        return (MoreSettingActivity) follow(settings);
    }

    private static String started(MoreSettingActivity more, int entry) {
        more.findViewById(entry).performClick();
        // Reading with getNextStartedActivity removes the intent from the queue, so successive
        // calls each see the activity started by their own tap.
        return shadowOf(more).getNextStartedActivity().getComponent().getClassName();
    }

    private static int imageOf(ImageView view) {
        // Drawables are compared by the resource id they were created from, which lets the push
        // test tell the on and off images apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String share(MoreSettingActivity more, int button) {
        more.findViewById(R.id.share_velbelio_rl).performClick();
        // The popup is captured before the toast reset and the tap; the wait is only 2 seconds
        // because the failure toast comes from the share attempt itself.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ShadowToast.reset();
        popup.getContentView().findViewById(button).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sharingTheAppFailsWithoutThePlatformsApp() {
        MoreSettingActivity more = openMoreSettings();
        // No platform app is installed under Robolectric, so each share ends in its failure toast.
        assertEquals("未安装微信", share(more, R.id.btn_share_to_weixinfriends));
        assertEquals("分享失败 原因SinaWeibo client not installed", share(more, R.id.btn_share_to_sinaweibo));
    }

    @Test
    public void followOverlayVersionFeedbackAndPushEntries() {
        MoreSettingActivity more = openMoreSettings();
        View overlay = more.findViewById(R.id.follow_velbelio_overlay);
        // The follow entries stay hidden until the follow row is tapped and the overlay becomes
        // visible.
        assertFalse(more.findViewById(R.id.follow_weibo_tv).isShown());
        more.findViewById(R.id.follow_velbelio_rl).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(more.findViewById(R.id.follow_weibo_tv).isShown());
        more.findViewById(R.id.follow_weibo_tv).performClick();
        assertEquals("关注Velbelio微博", ((TextView) more.findViewById(R.id.follow_tv)).getText().toString());
        // The cancel entry hides the overlay with GONE rather than INVISIBLE.
        more.findViewById(R.id.follow_cancel_tv).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        assertEquals("1.0", ((TextView) more.findViewById(R.id.appversion_display_tv)).getText().toString());
        assertEquals(FeedbackActivity.class.getName(), started(more, R.id.feedback_velbelio_rl));
        assertEquals(PushSettingActivity.class.getName(), started(more, R.id.messagepush_velbelio_rl));
    }

    @Test
    public void clearingTheCacheEmptiesTheLocalTables() {
        MoreSettingActivity more = openMoreSettings();
        // A topic list is saved into the local database first, so there is something for clearing
        // the cache to remove.
        LCDBManager.getInstance().saveTopicListInfo("[{\"topic_id\":\"1\"}]");
        ShadowToast.reset();
        more.findViewById(R.id.clearcache_velbelio_rl).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertNull(LCDBManager.getInstance().getTopicListInfoJson());
    }

    @Test
    public void pushSwitchesFollowTheServer() {
        loginAs("1402");
        // The user record is kept so the assertions can see the server store change after each
        // switch is tapped.
        JSONObject user = server.store.find("users", "user_id", "1402");
        PushSettingActivity push = launch(PushSettingActivity.class, new Intent());
        ImageView commentPhone = push.findViewById(R.id.comment_phone_img), commentMessage = push.findViewById(R.id.comment_msg_img);
        // The switch images are set only once the push settings arrive, so the test waits for a
        // drawable before reading one.
        idleUntil(() -> commentPhone.getDrawable() != null, 5000);
        assertEquals(R.drawable.phone_on_0, imageOf(commentPhone));

        commentPhone.performClick();
        idleUntil(() -> imageOf(commentPhone) == R.drawable.phone_off, 5000);
        assertEquals(0, user.getJSONObject("phone_push").getIntValue("comment"));
        // Each switch changes only its own channel: turning off the phone comment push leaves the
        // message comment image on, and the next step checks the reverse.
        assertEquals(R.drawable.msg_on_0, imageOf(commentMessage));

        commentMessage.performClick();
        idleUntil(() -> imageOf(commentMessage) == R.drawable.msg_off, 5000);
        assertEquals(0, user.getJSONObject("message_push").getIntValue("comment"));
        assertEquals(R.drawable.phone_off, imageOf(commentPhone));
    }

    @Test
    public void colourTemplateIsSaved() {
        loginAs("1402");
        ColorModeActivity colours = launch(ColorModeActivity.class, new Intent());
        ShadowToast.reset();
        // The view with id 3 is tapped, and the server then stores template_id 3 for the user, as
        // does ColorManager.
        colours.findViewById(3).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("主题切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.store.find("users", "user_id", "1402").getIntValue("template_id"));
        assertEquals(3, ColorManager.getInstance().getTemplate_id());
        // ColorManager is a shared singleton, so the template is set back to 0 for the tests that
        // follow.
        ColorManager.getInstance().setTemplate_id(0);
    }

    @Test
    public void followLinksOpenTheWebPage() {
        FollowVelbelioActivity follow = launch(FollowVelbelioActivity.class, new Intent());
        ViewGroup www = follow.findViewById(R.id.follow_velbelio_www);
        assertEquals("Velbelio官网", ((TextView) www.findViewById(R.id.name)).getText().toString());
        www.performClick();
        Intent page = shadowOf(follow).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The web page receives its address through the target_url extra.
        assertEquals("http://www.shop.example", page.getStringExtra("target_url"));
    }
}
