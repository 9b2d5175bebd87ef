/*
 * Covers after-sale requests started from the order list's return tab. openRefund switches the
 * list to that tab through MyOrderListTest.tab, taps a goods row's refund button in the first
 * order (5004) and follows to the RefundActivity. pick chooses an option from the screen's popup
 * list, and afterSale copies the first stored request under the store lock. Tests check validation
 * toasts, the fields the server stored and the button labels the list shows afterward.
 */
package com.velbelio.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.RefundActivity;
import com.velbelio.checkout.OrderTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefundTest extends OrderTestBase {

    /** The after-sale tab's goods row of the first received order (5004). */
    private static View goodRow(MyOrderListActivity list, int index) {
        // Row 0 of the return list is the first order; index selects a goods row inside it.
        View order = MyOrderListTest.rows(list, R.id.order_return_lv).get(0);
        return ((ViewGroup) order.findViewById(R.id.goods_ll)).getChildAt(index);
    }

    private static RefundActivity openRefund(MyOrderListActivity list, int index) {
        MyOrderListTest.tab(list, R.id.order_return_tv, R.id.order_return_lv);
        // Relies on the tab having been switched first, so goodRow reads the return list's rows.
        goodRow(list, index).findViewById(R.id.refund_btn).performClick();
        Activity refund = follow(list);
        assertTrue(refund instanceof RefundActivity);
        return (RefundActivity) refund;
    }

    private static void pick(RefundActivity activity, int row, int position) {
        click(activity, row);
        ListView options = activity.findViewById(R.id.popup_lv);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        // A choice must also close the popup.
        assertFalse(options.isShown());
    }

    private static JSONObject afterSale() {
        synchronized (server.store) {
            // The copy is taken while holding the lock, so assertions read a snapshot rather than
            // the live store.
            return server.store.list("after_sales").getJSONObject(0).clone();
        }
    }

    @Test
    public void aReceivedGoodIsReturnedWithAReasonANoteAndAPhoto() throws IOException {
        MyOrderListActivity list = MyOrderListTest.openList();
        RefundActivity activity = openRefund(list, 0);
        // Reason position 1 is stored as "商品原因", as asserted below.
        pick(activity, R.id.refund_rl_reason, 1);
        ((EditText) activity.findViewById(R.id.refund_statement_et)).setText("尺寸不合适");
        File photo = new File(activity.getCacheDir(), "box.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 30 by 30 PNG into the cache dir to serve as the picked photo.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ViewGroup) activity.findViewById(R.id.first_img_ll)).getChildAt(0).performClick();
        click(activity, R.id.pick_album_tv);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // Answers the gallery intent with the file's URI, as a gallery app would.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The strip growing to two children shows the photo was added beside the slot.
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.first_img_ll)).getChildCount() == 2, 10000);

        click(activity, R.id.commit_tv);
        idleUntil(activity::isFinishing, 10000);
        assertEquals("提交成功", toast());
        JSONObject request = afterSale();
        assertEquals("return", request.getString("type"));
        assertEquals("5004", request.getString("order_id"));
        // "5-01" is the SKU of goods row 0 of order 5004; the exchange test's row 1 gives "10-01".
        assertEquals("5-01", request.getString("goods_sku_sn"));
        assertEquals(1, request.getIntValue("number"));
        assertEquals("商品原因", request.getString("reason"));
        assertEquals("尺寸不合适", request.getString("note"));
        assertEquals(1, request.getJSONArray("imgs").size());

        // Only the goods row that was returned changes its label; row 1 keeps the apply label.
        idleUntil(() -> OrderDetailTest.text(goodRow(list, 0), R.id.refund_btn).equals("退货审核中"), 10000);
        assertEquals("申请售后", OrderDetailTest.text(goodRow(list, 1), R.id.refund_btn));
    }

    @Test
    public void aReceivedGoodIsExchanged() {
        RefundActivity activity = openRefund(MyOrderListTest.openList(), 1);
        // Type position 1 switches the request to an exchange, stored as "swap".
        pick(activity, R.id.refund_rl, 1);
        assertEquals("换货申请", OrderDetailTest.text(activity, R.id.refund_type_tv));
        ((EditText) activity.findViewById(R.id.refund_statement_et)).setText("想换一个颜色");

        click(activity, R.id.commit_tv);
        idleUntil(activity::isFinishing, 10000);
        JSONObject request = afterSale();
        assertEquals("swap", request.getString("type"));
        assertEquals("10-01", request.getString("goods_sku_sn"));
        // No reason was picked here, so this is the reason the screen sends by default.
        assertEquals("个人原因", request.getString("reason"));
    }

    @Test
    public void tooManyAnEmptyNoteAndASecondRequestAreRefused() {
        RefundActivity activity = openRefund(MyOrderListTest.openList(), 0);
        EditText number = activity.findViewById(R.id.refund_num_et);
        // 3 is more than the quantity bought, which the second launch below gives as "2".
        number.setText("3");
        ((EditText) activity.findViewById(R.id.refund_statement_et)).setText("坏了");
        click(activity, R.id.commit_tv);
        assertEquals("不能超出商品购买总数", toast());
        // An empty quantity is refused with its own message, before the note is checked.
        number.setText("");
        click(activity, R.id.commit_tv);
        assertEquals("请输入正确的数量", toast());
        number.setText("2");
        ((EditText) activity.findViewById(R.id.refund_statement_et)).setText("");
        click(activity, R.id.commit_tv);
        assertEquals("详细原因不能为空", toast());
        ((EditText) activity.findViewById(R.id.refund_statement_et)).setText("坏了");
        click(activity, R.id.commit_tv);
        idleUntil(activity::isFinishing, 10000);

        // A second screen for the same SKU is launched straight from its intent, skipping the
        // list.
        RefundActivity again = launch(RefundActivity.class, RefundActivity.createRefundIntent(app(), "5004", "5", "5-01", "2"));
        ((EditText) again.findViewById(R.id.refund_statement_et)).setText("还是坏了");
        click(again, R.id.commit_tv);
        // The refusal comes from the server, so the wait covers the request's round trip.
        idleUntil(() -> "这件商品当前不能申请售后".equals(toast()), 10000);
        assertEquals("这件商品当前不能申请售后", toast());
        // The refused request stores nothing; the store keeps only the first request.
        assertEquals(1, server.store.list("after_sales").size());
    }
}
