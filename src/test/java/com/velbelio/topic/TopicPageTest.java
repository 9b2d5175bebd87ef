package com.velbelio.topic;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.velbelio.R;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the topic page's favour button, its login-dependent state, the share popup and deep-link
 * launching. Favour state is read from the server store through favours() and from the button's
 * drawable resource through icon(), so each step waits for the server first and the icon second.
 */
public class TopicPageTest extends CommunityTestBase {

    private static JSONArray favours() {
        // The store is locked while read because the server thread changes it; the clone hands
        // back a snapshot that stays valid after the lock is released, and a user without
        // favour_topics gives an empty array.
        synchronized (server.store) {
            JSONArray f = server.store.find("users", "user_id", "1001").getJSONArray("favour_topics");
            return f == null ? new JSONArray() : (JSONArray) f.clone();
        }
    }

    private static int icon(TopicWebPageActivity page, int id) {
        // Robolectric records which resource a drawable was loaded from, so the icon is compared
        // by resource id rather than by its pixels.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aReaderFavoursTheTopicAndTakesItBack() {
        login();
        // Removing the key starts the user with no favoured topics, whatever an earlier test left.
        server.store.find("users", "user_id", "1001").remove("favour_topics");
        TopicWebPageActivity page = openFirstTopic();
        ImageView favour = page.findViewById(R.id.btn_right_title2);
        idleUntil(() -> favour.getDrawable() != null, 5000);
        assertEquals(R.drawable.topic_nofavour, icon(page, R.id.btn_right_title2));

        favour.performClick();
        idleUntil(() -> favours().contains("1"), 5000);
        idleUntil(() -> icon(page, R.id.btn_right_title2) == R.drawable.topic_favour, 2000);
        assertEquals(R.drawable.topic_favour, icon(page, R.id.btn_right_title2));

        // A second click on the favoured icon takes the favour back, both on the server and in the
        // icon.
        favour.performClick();
        idleUntil(() -> !favours().contains("1"), 5000);
        idleUntil(() -> icon(page, R.id.btn_right_title2) == R.drawable.topic_nofavour, 2000);
        assertEquals(R.drawable.topic_nofavour, icon(page, R.id.btn_right_title2));
    }

    @Test
    public void theFavourButtonComesWithALogin() {
        TopicWebPageActivity page = openFirstTopic();
        // The condition is never true, so the full 500 ms passes for pending work before the
        // missing icon is asserted.
        idleUntil(() -> false, 500);
        assertEquals(null, ((ImageView) page.findViewById(R.id.btn_right_title2)).getDrawable());

        login();
        // The open page learns of the login through this local broadcast; afterwards the button
        // gets its unfavoured icon and the page reloads with uid 1001.
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
        idleUntil(() -> ((ImageView) page.findViewById(R.id.btn_right_title2)).getDrawable() != null, 5000);
        assertEquals(R.drawable.topic_nofavour, icon(page, R.id.btn_right_title2));
        String url = shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl();
        assertTrue(url, url.contains("?uid=1001&"));
    }

    @Test
    public void sharingToWeChatWithoutItsAppSaysSo() {
        login();
        TopicWebPageActivity page = openFirstTopic();
        idleUntil(() -> ((ImageView) page.findViewById(R.id.btn_right_title)).getDrawable() != null, 5000);
        page.findViewById(R.id.btn_right_title).performClick();
        // The share popup is taken from Robolectric's record of the latest popup window shown.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // WeChat is not installed under test, so this share shows the no_wechat string as a toast
        // and closes the popup.
        popup.getContentView().findViewById(R.id.btn_share_to_weixinfriends).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals(page.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aDeepLinkLoadsItsTopicUrl() {
        // activeCode is static and shared by every test, so it is saved here and put back in
        // finally.
        String activeCode = NetWebManager.activeCode;
        try {
            String url = "http://127.0.0.1:" + server.port + "/page/topic/3";
            // The page URL travels encoded inside the topicUrl parameter, and active_code carries
            // "spring".
            Uri link = Uri.parse("iliangcang://velbelio/topic?topicUrl=" + Uri.encode(url) + "&active_code=spring");
            TopicWebPageActivity page = launch(TopicWebPageActivity.class, new Intent(Intent.ACTION_VIEW, link).setClass(app(), TopicWebPageActivity.class));
            // Logged out, the page loads the decoded URL with uid=0, app_key=Android and the
            // version code as both build and v.
            assertEquals(url + "?uid=0&app_key=Android&build=" + LCApplication.versionCode + "&v=" + LCApplication.versionCode,
                    shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl());
            assertEquals("spring", NetWebManager.activeCode);
        } finally {
            NetWebManager.activeCode = activeCode;
        }
    }
}
