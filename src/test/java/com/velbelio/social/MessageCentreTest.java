/*
 * Drives the message centre screen, opened from the self tab, and checks each of its lists against
 * data held in the shared server.store. The helpers find a tab by its visible title among the
 * touchable views. They check whether any text under the window shows a string, and open the
 * screen by clicking the self tab, then the messages row, then following the activity that click
 * started. Reads of server.store hold the store's lock. The unread test first posts a message as
 * one user, then logs in as the recipient before it checks the dot.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MyMessageActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageCentreTest extends AppTestBase {

    /**
     * Matches only touchable TextViews whose text equals the title exactly. When no tab matches,
     * it fails the test with an AssertionError instead of returning null.
     */
    private static View tab(View root, String title) {
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static boolean shows(MyMessageActivity screen, String text) {
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    /**
     * Clicks the self tab first so the self fragment exists and has a view before its messages row
     * is looked up by tag.
     */
    private static MyMessageActivity openFromSelfTab(MainActivity main) {
        main.findViewById(R.id.self_menuitem).performClick();
        main.getMenuFragment().getChildFragmentManager().findFragmentByTag("self_fragment").getView()
                .findViewById(R.id.my_msg_ll).performClick();
        return (MyMessageActivity) follow(main);
    }

    @Test
    public void eachListLoadsFromTheServer() {
        login("test", "test123");
        MyMessageActivity screen = openFromSelfTab(launch(MainActivity.class, new Intent()));
        View root = screen.getWindow().getDecorView();

        // Waits up to 5000 ms for the first list to load. The assertion after it makes a timeout
        // fail here.
        idleUntil(() -> shows(screen, "木子 喜欢 我的良品"), 5000);
        assertTrue(shows(screen, "木子 喜欢 我的良品"));

        String latest;
        // Takes the content of the last stored private message, so the private tab's check follows
        // whatever the store holds. The lock keeps the list and its size consistent while reading.
        synchronized (server.store) {
            JSONArray all = server.store.list("private_messages");
            latest = all.getJSONObject(all.size() - 1).getString("content");
        }
        tab(root, "私信").performClick();
        idleUntil(() -> shows(screen, latest), 5000);
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("木子") && texts.contains(latest));

        tab(root, "动态").performClick();
        // Waits only until the item view exists, then checks that the shopping image is actually
        // shown.
        idleUntil(() -> root.findViewById(R.id.dync_img_user) != null, 5000);
        assertTrue(root.findViewById(R.id.dync_img_shopping).isShown());

        tab(root, "评论").performClick();
        idleUntil(() -> shows(screen, "釉色真好看，是手工的吗？"), 5000);
        assertTrue(shows(screen, "釉色真好看，是手工的吗？"));
    }

    @Test
    public void unreadDotFollowsTheServerCount() {
        login("muzi", "muzi123");
        java.util.Map<String, String> message = new java.util.TreeMap<>();
        message.put("to_uid", "1001");
        message.put("text", "周末有空一起逛店吗？");
        // Posts as muzi to uid 1001, the test user, and expects error code 0, leaving that user an
        // unread message. Logging out lets the next login switch users.
        assertEquals(0, call("messages/add", message, false).error.code);
        LCApplication.logout(app());

        login("test", "test123");
        MainActivity main = launch(MainActivity.class, new Intent());
        View dot = main.findViewById(R.id.unread_point);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, dot.getVisibility());

        MyMessageActivity screen = openFromSelfTab(main);
        View root = screen.getWindow().getDecorView();
        // The three tabs are clicked in turn with no wait between them. Afterwards the dot must
        // become GONE and the app's message count must reach zero.
        for (String title : new String[]{"私信", "评论", "粉丝"}) {
            tab(root, title).performClick();
        }
        idleUntil(() -> dot.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(0, LCApplication.getMessageNum().getAmount());
    }
}
