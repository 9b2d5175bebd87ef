/*
 * Opens a topic's comment list the way the page itself would, then checks reading, deleting,
 * posting and blank input against the topic_comments table in server.store. openComments fetches
 * the HTML the topic WebView last loaded and finds the page's own call to
 * window.android.goCommentInput. It decodes that call's string argument and passes it to the
 * bridge, so the test follows any change to that script. A row is located by finding the TextView
 * holding a comment's text and taking its parent. Logging in and opening the first topic come from
 * CommunityTestBase.
 */
package com.velbelio.topic;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.CommentListActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.webUtil.JavaScriptObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends CommunityTestBase {

    /** Does what the topic page's comment button does: hands the bridge the argument the page's own script passes. */
    private static CommentListActivity openComments(TopicWebPageActivity page) throws Exception {
        WebView web = page.findViewById(R.id.webview_page);
        String html;
        // Reads the whole page as one UTF-8 string. The \A delimiter makes Scanner return
        // everything up to the end of the stream.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // Captures the first argument as a double-quoted JavaScript string literal, allowing
        // backslash escapes inside it.
        Matcher call = Pattern.compile("window\\.android\\.goCommentInput\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        assertTrue(html, call.find());
        ((JavaScriptObject) shadowOf(web).getJavascriptInterface("android")).goCommentInput(JSON.parseObject(call.group(1), String.class));
        return (CommentListActivity) follow(page);
    }

    private static JSONObject comment(String content) {
        synchronized (server.store) {
            return server.store.find("topic_comments", "content", content);
        }
    }

    private static View row(CommentListActivity comments, String content) {
        View text = withText(comments.findViewById(R.id.loadmore_lv), content);
        // Returns null when no row shows the text, which the waits use to tell that a comment was
        // deleted.
        return text == null ? null : (View) text.getParent();
    }

    @Test
    public void readersCommentOnATopicAndDeleteTheirOwn() throws Exception {
        login();
        CommentListActivity comments = openComments(openFirstTopic());
        assertEquals("1", comments.getIntent().getStringExtra("chapt_id"));
        idleUntil(() -> row(comments, "已经下单了。") != null, 5000);
        assertTrue(texts(comments.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("全部评论 (2)", "阿木", "这盏灯太好看了！", "谢谢喜欢～", "测试用户")));
        // The delete control is hidden on comments written by other users.
        assertEquals(View.GONE, row(comments, "这盏灯太好看了！").findViewById(R.id.delete_ll).getVisibility());

        // 已经下单了。 is the logged-in user's own comment, so its delete control is usable. Afterwards
        // both the stored record and the row must be gone.
        row(comments, "已经下单了。").findViewById(R.id.delete_ll).performClick();
        idleUntil(() -> row(comments, "已经下单了。") == null, 5000);
        assertNull(comment("已经下单了。"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        EditText input = comments.findViewById(R.id.comment_input);
        input.setText("想要同款台灯");
        comments.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        JSONObject added = comment("想要同款台灯");
        assertNotNull(added);
        assertEquals("1", added.getString("chapt_id"));
        assertEquals("1001", added.getString("user_id"));
        assertEquals("", input.getText().toString());
        idleUntil(() -> row(comments, "想要同款台灯") != null, 3000);
        // After one deletion and one addition, the count header still reads 2.
        assertTrue(texts(comments.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("全部评论 (2)", "想要同款台灯")));
    }

    @Test
    public void aBlankCommentIsNotSent() throws Exception {
        login();
        CommentListActivity comments = openComments(openFirstTopic());
        // Waits until the list has more than one child view before counting the stored comments.
        idleUntil(() -> ((ListView) comments.findViewById(R.id.loadmore_lv)).getChildCount() > 1, 5000);
        int before = server.store.list("topic_comments").size();
        ((EditText) comments.findViewById(R.id.comment_input)).setText("   ");
        // Whitespace-only text must not reach the server. After 500 ms of idling, the stored count
        // must be unchanged.
        comments.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> false, 500);
        assertEquals(before, server.store.list("topic_comments").size());
    }
}
