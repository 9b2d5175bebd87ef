/*
 * Checks the detail page of an outside good: its comments and replies, posting a comment as the
 * seed user, deleting that comment through its own row's button and a confirm dialog, and the buy
 * button, which opens the good's page in the web screen.
 */
package com.velbelio.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velbelio.R;
import com.velbelio.activity.GoodDetailActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OutsideGoodTest extends ShopTestBase {

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void outsideGoodShowsItsCommentsTakesOneAndDeletesIt() {
        login();
        Activity host = host();
        AppUtils.startGoodDetailWithKeyboard(host, "101", false);
        GoodDetailActivity detail = (GoodDetailActivity) follow(host);
        // The page counts as loaded once both the good's name and a seeded comment are shown.
        idleUntil(() -> shown(detail).contains("手冲咖啡壶") && shown(detail).contains("测试用户:请问是不锈钢的吗？"), 5000);
        assertTrue(shown(detail).containsAll(java.util.Arrays.asList("￥268.00", "林木")));
        ListView list = detail.findViewById(R.id.listview);
        // Replies sit further down the list, so it is scrolled to its end first.
        scrollToEnd(list);
        assertTrue(shown(detail).contains("林木 回复 测试用户:是的，304不锈钢。"));

        detail.findViewById(R.id.reply_bottom).performClick();
        ((EditText) detail.findViewById(R.id.input_edittext)).setText("有现货吗？");
        // Sending posts the comment to the server; the poll rescrolls because the new comment may
        // land below the visible rows.
        detail.findViewById(R.id.send_reply).performClick();
        idleUntil(() -> {
            scrollToEnd(list);
            return shown(detail).contains("测试用户:有现货吗？");
        }, 3000);
        assertNotNull(server.store.find("goods_comments", "msg", "有现货吗？"));

        Button delete = null;
        // Scans the laid-out rows for a visible reply button on the row whose comment is the one
        // just posted; on that row the button reads as delete. The last match is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            Button b = list.getChildAt(i).findViewById(R.id.reply);
            if (b != null && b.getVisibility() == android.view.View.VISIBLE && shown(detail).contains("测试用户:有现货吗？")
                    && "测试用户:有现货吗？".contentEquals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.comment_content)).getText())) {
                delete = b;
            }
        }
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> {
            scrollToEnd(list);
            return !shown(detail).contains("测试用户:有现货吗？");
        }, 3000);
        assertNull(server.store.find("goods_comments", "msg", "有现货吗？"));

        detail.findViewById(R.id.item_detail_buy).performClick();
        // The buy button hands the good's outside address to the web screen as target_url.
        assertEquals("https://item.shop.example/101", started(detail, WebPageActivity.class).getStringExtra("target_url"));
    }
}
