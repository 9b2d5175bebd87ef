/*
 * Drives the order detail screen against the test server and checks both the rendered views and
 * the server's stored order. Each test opens an order through openDetail, then works its buttons,
 * dialogs and follow-on screens (tracking, cancel reasons, payment). The static helpers read a
 * TextView's text, find the first shipment's goods rows, search a view tree for a ListView and
 * press the latest alert dialog's positive button; RefundTest reuses text. Loading is
 * asynchronous, so every check that depends on a server answer waits with idleUntil first.
 */
package com.velbelio.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.velbelio.R;
import com.velbelio.activity.OrderCancelActivity;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.activity.ShipperInfoActivity;
import com.velbelio.checkout.OrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends OrderTestBase {

    /**
     * Both overloads cast the found view to TextView, so an id that is missing or names another
     * widget type fails the test with an exception rather than returning empty text.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static OrderDetailActivity openDetail(String orderId, boolean justPay) {
        // justPay is passed into the intent unchanged; the payment test later checks the matching
        // "just_pay" extra on a reopened detail.
        OrderDetailActivity activity = launch(OrderDetailActivity.class, OrderDetailActivity.newIntent(app(), orderId, justPay));
        // A non-empty state label is taken as the sign that the detail has loaded; the wait gives
        // up after 10000 ms.
        idleUntil(() -> text(activity, R.id.order_state_tv).length() > 0, 10000);
        return activity;
    }

    /** The goods rows of the order's shipment block. */
    static android.view.ViewGroup shipmentGoods(Activity activity) {
        // Only the first shipment block (child 0 of son_goods_ll) is read, so an order with no
        // shipment block makes getChildAt return null and the test fail here.
        return ((android.view.ViewGroup) activity.findViewById(R.id.son_goods_ll)).getChildAt(0).findViewById(R.id.goods_ll);
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first, children in order, returning the first ListView met; the instanceof check
        // in the loop condition makes a leaf view skip the loop and fall through to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void confirmDialog() {
        // Waits up to 5000 ms for any alert dialog to exist, then taps its positive button.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aShippedOrderIsTrackedAndItsNumberCopied() {
        OrderDetailActivity activity = openDetail("5002", false);
        assertEquals("已发货", text(activity, R.id.order_state_tv));
        assertEquals("V2019040200002", text(activity, R.id.order_id_tv));
        assertEquals("￥377.00", text(activity, R.id.pay_price_tv));
        assertEquals(2, shipmentGoods(activity).getChildCount());
        // With the goods shown inside the shipment block, the single-good summary row stays
        // hidden.
        assertFalse(activity.findViewById(R.id.first_good_rl).isShown());
        View shipment = ((android.view.ViewGroup) activity.findViewById(R.id.son_goods_ll)).getChildAt(0);
        // Carrier name and tracking number are joined by two spaces in one label.
        assertEquals("中通快递  ZT7700200302", text(shipment, R.id.tracking_number_tv));
        // Only the prefix is checked: the newest tracking step followed by a newline.
        assertTrue(text(shipment, R.id.shipper_tv).startsWith("快件已到达上海徐汇营业点，正在派送\n"));

        shipment.findViewById(R.id.shipper_rl).performClick();
        Activity tracking = follow(activity);
        assertTrue(tracking instanceof ShipperInfoActivity);
        idleUntil(() -> text(tracking, R.id.shipping_sn_tv).length() > 0, 10000);
        assertEquals("中通快递", text(tracking, R.id.shipper_info_tv));
        android.view.ViewGroup steps = tracking.findViewById(R.id.shipping_info_ll);
        // Three steps, newest first: child 0 repeats the step shown on the detail, child 2 is the
        // oldest.
        assertEquals(3, steps.getChildCount());
        assertEquals("快件已到达上海徐汇营业点，正在派送", text(steps.getChildAt(0), R.id.item_context_tv));
        assertEquals("商家已发货", text(steps.getChildAt(2), R.id.item_context_tv));

        click(tracking, R.id.copy_shipper_sn_tv);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the tracking number alone, without the carrier name shown beside it
        // on the detail.
        assertEquals("ZT7700200302", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("快递单号已复制", toast());
    }

    @Test
    public void receiptIsConfirmedFromTheDetail() {
        OrderDetailActivity activity = openDetail("5002", false);
        // For a shipped order the cancel button doubles as the confirm-receipt button.
        assertEquals("确认收货", text(activity, R.id.cancel_order_btn));
        click(activity, R.id.cancel_order_btn);
        // The request is only sent after the confirmation dialog is accepted.
        confirmDialog();
        idleUntil(() -> text(activity, R.id.order_state_tv).equals("已完成"), 10000);

        // Status 3 on the server matches the completed state shown on screen.
        assertEquals(3, order("5002").getIntValue("status"));
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_order_btn).getVisibility());
        // Once received, each goods row offers an evaluate link.
        assertEquals("去评价", text(shipmentGoods(activity).getChildAt(0), R.id.goto_evaluate_tv));
    }

    @Test
    public void aPaidOrderIsCancelledWithAReason() {
        OrderDetailActivity activity = openDetail("5005", false);
        assertEquals("待发货", text(activity, R.id.order_state_tv));
        assertEquals("取消订单", text(activity, R.id.cancel_order_btn));
        assertTrue(activity.findViewById(R.id.cancel_order_btn).isEnabled());
        click(activity, R.id.cancel_order_btn);
        Activity causes = follow(activity);
        assertTrue(causes instanceof OrderCancelActivity);
        ListView causeList = listIn(causes.getWindow().getDecorView());
        // The row view is built from the cause list's own adapter at position 2, and position and
        // id are both passed as 2, choosing the third cause.
        causeList.performItemClick(causeList.getAdapter().getView(2, null, causeList), 2, 2);
        // Hands the cancel screen's result back to the detail, which then sends the cancel
        // request.
        returnResult(activity, causes);
        idleUntil(() -> text(activity, R.id.cancel_order_btn).equals("已申请取消"), 10000);

        assertFalse(activity.findViewById(R.id.cancel_order_btn).isEnabled());
        JSONObject order = order("5005");
        // The cancel status is stored as the string "0", and the cause as the text of the chosen
        // row.
        assertEquals("0", order.getString("cancel_status"));
        assertEquals("支付遇到问题", order.getString("cancel_cause"));
        // A fresh detail shows the pending cancel from the server, so the disabled state is not
        // only held in the first screen.
        OrderDetailActivity again = openDetail("5005", false);
        assertEquals("已申请取消", text(again, R.id.cancel_order_btn));
        assertFalse(again.findViewById(R.id.cancel_order_btn).isEnabled());
    }

    @Test
    public void payingAgainUnpaidClosesTheDetailAndPaidShowsTheDoneDialog() {
        // The store is shared with the server thread, so the edit is made under its lock.
        synchronized (server.store) {
            server.store.find("orders", "order_id", "5006").put("pay_type", "wxpay");
        }
        OrderDetailActivity activity = openDetail("5006", false);
        assertEquals("待付款", text(activity, R.id.order_state_tv));
        assertEquals("香薰蜡烛", text(activity, R.id.good_name_tv));
        // WeChat is not installed: the Alipay it pays with is the one ticked
        assertEquals(R.drawable.ic_cart_selected, shadowOf(((ImageView) activity.findViewById(R.id.alipay_select_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cart_unselected, shadowOf(((ImageView) activity.findViewById(R.id.wechat_select_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_order_btn).getVisibility());
        click(activity, R.id.pay_tv);
        // Both conditions are needed: the detail closes on a failed payment, and the pay log shows
        // the request reached the server.
        idleUntil(() -> activity.isFinishing() && !server.store.list("pay_logs").isEmpty(), 10000);
        assertEquals("支付失败", toast());
        synchronized (server.store) {
            assertEquals("V2019040600006", server.store.list("pay_logs").getJSONObject(0).getString("order_sn"));
        }
        // A failed payment leaves the order at status 0.
        assertEquals(0, order("5006").getIntValue("status"));

        OrderDetailActivity paying = openDetail("5006", false);
        // The success result is set only around this one payment; the finally block restores
        // PayTask.CANCELLED so later payments in other tests fail as before.
        PayTask.setResult("resultStatus={9000};memo={};result={success=\"true\"}");
        try {
            click(paying, R.id.pay_tv);
            dialogWith(R.id.cancel);
        } finally {
            PayTask.setResult(PayTask.CANCELLED);
        }
        // The done dialog's check-order link reopens the detail with just_pay set.
        latestDialog().findViewById(R.id.check_order_tv).performClick();
        Activity reopened = follow(paying);
        assertTrue(reopened.getIntent().getBooleanExtra("just_pay", false));
        idleUntil(() -> text(reopened, R.id.order_state_tv).length() > 0, 10000);
        // The reopened detail shows the order as awaiting shipment.
        assertEquals("待发货", text(reopened, R.id.order_state_tv));
    }

    @Test
    public void shareToWinIsOfferedOnAPaidOrder() {
        OrderDetailActivity activity = openDetail("5005", false);
        // The share panel stays hidden until the bonus icon is tapped.
        assertEquals(View.GONE, activity.findViewById(R.id.share_display_rl).getVisibility());
        click(activity, R.id.send_bonus_iv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_display_rl).getVisibility());
        click(activity, R.id.share_to_win_iv);
        // The share target is chosen from the latest popup window the app opened.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_to_weixinfriends).performClick();
        idleUntil(() -> toast() != null, 5000);
        assertEquals(activity.getString(R.string.no_wechat), toast());
    }
}
