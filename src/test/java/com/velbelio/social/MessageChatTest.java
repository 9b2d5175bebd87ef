/*
 * Exercises the private chat screen, reached both from the message centre and directly through
 * createIntent, and checks what it shows, what it sends and how it refuses bad input. The last
 * stored private message, read under the store's lock, is the evidence of what the server
 * received: its message_id must stay the same whenever a send is refused. The list adapter's view
 * type tells the two sides apart. Type 1 marks the other user's message, and type 0, aligned to
 * the end, marks the logged-in user's own. The refusal reasons are read from ShadowToast.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.MessageChatActivity;
import com.velbelio.activity.MyMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageChatTest extends AppTestBase {

    /**
     * Assumes at least one message is stored. With an empty list the index would be -1 and the
     * lookup would throw.
     */
    private static JSONObject lastMessage() {
        synchronized (server.store) {
            JSONArray all = server.store.list("private_messages");
            return all.getJSONObject(all.size() - 1);
        }
    }

    @Test
    public void privateMessageOpensTheConversationAndSends() {
        login("test", "test123");
        MyMessageActivity centre = launch(MyMessageActivity.class, new Intent());
        View root = centre.getWindow().getDecorView();
        // Clicks every touchable TextView titled 私信, not just the first match.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && "私信".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        idleUntil(() -> root.findViewById(R.id.private_msg_ll) != null, 5000);
        root.findViewById(R.id.private_msg_ll).performClick();
        MessageChatActivity chat = (MessageChatActivity) follow(centre);
        ListView list = chat.findViewById(R.id.listview);
        idleUntil(() -> list.getCount() > 0, 5000);
        assertEquals("木子", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(list).contains("你好，那盏黄铜台灯还有货吗？"));
        // View type 1 at position 0 marks the first message as coming from 木子, not from the
        // logged-in user.
        assertEquals(1, list.getAdapter().getItemViewType(0));

        ((EditText) chat.findViewById(R.id.input_et)).setText("好的，周六见");
        chat.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> texts(list).contains("好的，周六见"), 5000);
        int last = list.getCount() - 1;
        assertTrue(texts(list).contains("好的，周六见"));
        assertEquals(0, list.getAdapter().getItemViewType(last));
        // Masks with Gravity.END so other gravity bits on the row layout cannot affect the check
        // that the sent message sits at the end side.
        assertEquals(Gravity.END, ((LinearLayout) list.getAdapter().getView(last, null, list)).getGravity() & Gravity.END);
        JSONObject sent = lastMessage();
        // The stored record shows the send went from user 1001 to 3001, the user whose
        // conversation the centre's row opened.
        assertEquals("1001", sent.getString("send_uid"));
        assertEquals("3001", sent.getString("to_uid"));
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.input_et)).getText().toString());
    }

    @Test
    public void emptyTextUnknownUserAndAnEmptyOlderPage() {
        login("test", "test123");
        MessageChatActivity chat = launch(MessageChatActivity.class, MessageChatActivity.createIntent(app(), "3001", "木子"));
        ListView list = chat.findViewById(R.id.listview);
        idleUntil(() -> list.getCount() > 0, 5000);
        int shown = list.getCount();
        Object before = lastMessage().get("message_id");

        // Sends with the input still empty. The toast appears at once, and the unchanged last
        // message_id shows nothing was stored.
        chat.findViewById(R.id.send_tv).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastMessage().get("message_id"));

        // Calls onRefresh directly to load the older page. With nothing older, only the toast
        // appears and the list count stays as it was.
        chat.onRefresh();
        idleUntil(() -> "没有更早消息".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("没有更早消息", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, list.getCount());

        // Resets toasts so the wait below cannot be met by the toast left over from the previous
        // screen.
        ShadowToast.reset();
        // Uid 9999 matches no user. The chat still opens and shows the empty-older-page toast, but
        // sending fails with 用户不存在 and stores nothing.
        MessageChatActivity nobody = launch(MessageChatActivity.class, MessageChatActivity.createIntent(app(), "9999", "?"));
        idleUntil(() -> "没有更早消息".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ((EditText) nobody.findViewById(R.id.input_et)).setText("在吗");
        nobody.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastMessage().get("message_id"));
    }
}
