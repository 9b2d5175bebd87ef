/*
 * After logging in, ChatActivity is launched with an owner id and a message id and waits for the
 * conversation to fill. The test then types a message and sends it, and checks that the list shows
 * it and that the test server's store kept it as the last private message.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velbelio.R;
import com.velbelio.activity.ChatActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatActivityTest extends AppTestBase {

    @Test
    public void oldChatScreenShowsAndSendsThroughTheHost() {
        login("test", "test123");
        // The extra keys are spelled as the screen reads them.
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("ower_id", "3001").putExtra("Message_id", "3");
        ChatActivity chat = launch(ChatActivity.class, intent);
        ListView list = chat.findViewById(R.id.listview);
        idleUntil(() -> list.getCount() > 0, 5000);
        assertEquals("私信", ((TextView) chat.findViewById(R.id.text_left_title)).getText().toString());
        assertTrue(texts(list).contains("有的，上周刚补货。"));

        ((EditText) chat.findViewById(R.id.input_et)).setText("台灯收到了，很喜欢");
        chat.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> texts(list).contains("台灯收到了，很喜欢"), 5000);
        assertTrue(texts(list).contains("台灯收到了，很喜欢"));
        // The store is read while holding its own monitor, the same lock the tests take whenever
        // they touch it.
        synchronized (server.store) {
            JSONArray all = server.store.list("private_messages");
            assertEquals("台灯收到了，很喜欢", all.getJSONObject(all.size() - 1).getString("content"));
        }
    }
}
