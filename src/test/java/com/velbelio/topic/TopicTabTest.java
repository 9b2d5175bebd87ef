/*
 * Covers the topic tab: the date-ordered list and its topic page, the chooser opened from the
 * title with its magazine and author sub-lists, and the favourites entry that needs a login. The
 * chooser and the sub-list are fragments of MainActivity found by tag. The sub-list's first text
 * is its header, so each step checks the header and the topic names together.
 */
package com.velbelio.topic;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.db.LCDBManager;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicTabTest extends CommunityTestBase {

    private static View chooser(MainActivity main) {
        return main.findViewById(R.id.main_support_layout);
    }

    private static boolean chooserShown(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("topicchoose_fragment");
        // The chooser fragment may not be added yet, so a null fragment counts as hidden.
        return f != null && f.getView().isShown();
    }

    private static Fragment sub(MainActivity main) {
        // Gives null once the sub-list fragment has been removed, which the back step waits for.
        return main.getSupportFragmentManager().findFragmentByTag("topicsub_fragment");
    }

    @Test
    public void topicsByDateOpenInTheTopicPage() {
        MainActivity main = openTopicTab();
        assertEquals(Arrays.asList("春日焕新：给家换一盏灯", "厨房里的慢生活", "香气的记忆"), topicNames(topicTab(main)));
        assertTrue(texts(topicTab(main)).containsAll(Arrays.asList("春日焕新：给家换一盏灯", "- 家居生活 -")));
        // Loading the list also stores it in the local database.
        assertNotNull(LCDBManager.getInstance().getTopicListInfoJson());

        tap(topicTab(main), "春日焕新：给家换一盏灯");
        TopicWebPageActivity page = (TopicWebPageActivity) follow(main);
        assertEquals("春日焕新：给家换一盏灯", ((android.widget.TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl();
        // Logged out, the page URL carries uid=0; the port and version numbers vary, so they are
        // matched as digits.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/page/topic/1\\?uid=0&app_key=Android&build=\\d+&v=\\d+"));
    }

    @Test
    public void theTitleOpensTheChooserWhichLeadsToSubLists() {
        MainActivity main = openTopicTab();
        topicTab(main).findViewById(R.id.mainTitleLayout).performClick();
        // Category and author cells come with the chooser's own load, so one of each is awaited
        // before the full set is checked.
        idleUntil(() -> texts(chooser(main)).containsAll(Arrays.asList("厨房与餐桌", "林小森")), 5000);
        assertTrue(texts(chooser(main)).containsAll(Arrays.asList("我的收藏", "所有杂志", "家居生活", "厨房与餐桌", "达人", "分享", "木屋编辑部")));

        tap(chooser(main), "厨房与餐桌");
        // Choosing a magazine closes the chooser at once, before the sub-list has loaded.
        assertFalse(chooserShown(main));
        idleUntil(() -> topicNames(sub(main).getView()).contains("厨房里的慢生活"), 5000);
        // The header names the chosen magazine, and only its one topic is listed.
        assertEquals("杂志 · 厨房与餐桌", texts(sub(main).getView()).get(0));
        assertEquals(Arrays.asList("厨房里的慢生活"), topicNames(sub(main).getView()));

        // The sub-list's title reopens the chooser for the next choice.
        sub(main).getView().findViewById(R.id.tv_title).performClick();
        tap(chooser(main), "林小森");
        ListView rows = (ListView) find(sub(main).getView(), v -> v instanceof ListView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rows.performItemClick(null, i, i); // a row still shown before the author's answer
        }
        idleUntil(() -> topicNames(sub(main).getView()).contains("香气的记忆"), 5000);
        assertEquals("杂志 · 林小森", texts(sub(main).getView()).get(0));
        assertEquals(Arrays.asList("香气的记忆"), topicNames(sub(main).getView()));

        sub(main).getView().findViewById(R.id.tv_title).performClick();
        // bottom_rl closes the reopened chooser without a choice, leaving the author's sub-list.
        main.findViewById(R.id.bottom_rl).performClick();
        assertFalse(chooserShown(main));
        // The back button removes the sub-list fragment, after which the topic tab shows again.
        sub(main).getView().findViewById(R.id.btn_left_title).performClick();
        idleUntil(() -> sub(main) == null, 3000);
        assertEquals(null, sub(main));
        assertTrue(topicTab(main).isShown());
    }

    @Test
    public void myFavouritesNeedALogin() {
        MainActivity main = openTopicTab();
        // The chooser is opened through MainActivity directly rather than by the tab's title.
        main.showTopicChoose();
        idleUntil(() -> texts(chooser(main)).contains("我的收藏"), 5000);
        tap(chooser(main), "我的收藏");
        // Logged out, the favourites cell starts the login screen and leaves the chooser open.
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooserShown(main));

        login();
        // Topic 3 is made the user's only favourite, so the favourites list holds just that topic.
        server.store.find("users", "user_id", "1001").put("favour_topics", new com.alibaba.fastjson.JSONArray(Arrays.asList("3")));
        tap(chooser(main), "我的收藏");
        idleUntil(() -> sub(main) != null && topicNames(sub(main).getView()).contains("香气的记忆"), 5000);
        assertEquals("杂志 · 收藏", texts(sub(main).getView()).get(0));
        assertEquals(Arrays.asList("香气的记忆"), topicNames(sub(main).getView()));
    }
}
