/*
 * Tests the order list screen: its state tabs, each row's action buttons, confirming receipt, the
 * customer-service menu, and a tab tapped again during its first load. Rows are built straight
 * from each list's adapter rather than read from laid-out children, so every order is checked
 * whether or not it is on screen. Each tab has its own ListView, and tab waits for that list to
 * fill before reading the order ids.
 */
package com.velbelio.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Task;

import com.velbelio.R;
import com.velbelio.activity.FeedbackActivity;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.checkout.OrderTestBase;
import com.velbelio.model.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderListTest extends OrderTestBase {

    /** The order rows a tab's list shows, bound as the list binds them. */
    static List<View> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Calling getView with no convert view binds a fresh row for every position. Items that
        // are not Order are skipped.
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Order) {
                out.add(adapter.getView(i, null, list));
            }
        }
        return out;
    }

    /**
     * One text per order row, read from the view with textId, in list order.
     */
    static List<String> column(Activity activity, int listId, int textId) {
        List<String> out = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    static MyOrderListActivity openList() {
        MyOrderListActivity activity = launch(MyOrderListActivity.class, new Intent(app(), MyOrderListActivity.class));
        // Waits until the all-orders list has at least one order row.
        idleUntil(() -> rows(activity, R.id.order_all_lv).size() > 0, 10000);
        return activity;
    }

    static List<String> tab(MyOrderListActivity activity, int tabId, int listId) {
        click(activity, tabId);
        // Requires the tab to list at least one order; an empty tab can only time out here.
        idleUntil(() -> rows(activity, listId).size() > 0, 10000);
        return column(activity, listId, R.id.order_id_tv);
    }

    @Test
    public void tabsListTheOrdersByState() {
        MyOrderListActivity activity = openList();
        // Newest order first.
        assertEquals("[V2019040600006, V2019040500005, V2019040200002, V2019040100001, V2019032100004, V2019032000003]",
                column(activity, R.id.order_all_lv, R.id.order_id_tv).toString());
        assertEquals("[待付款, 待发货, 已发货, 已发货, 已完成, 已完成]", column(activity, R.id.order_all_lv, R.id.order_type_tv).toString());

        assertEquals("[V2019040600006]", tab(activity, R.id.order_unpay_tv, R.id.order_unpay_lv).toString());
        View unpaid = rows(activity, R.id.order_unpay_lv).get(0);
        assertEquals("付款", ((TextView) unpaid.findViewById(R.id.pay_tv)).getText().toString());
        // An unpaid row shows the pay button, the remaining payment time and the amount.
        assertEquals("还有50分钟支付时间", ((TextView) unpaid.findViewById(R.id.pay_remain_time_tv)).getText().toString());
        assertEquals("79.00", ((TextView) unpaid.findViewById(R.id.order_price_tv)).getText().toString());

        assertEquals("[V2019040500005]", tab(activity, R.id.order_unship_tv, R.id.order_unship_lv).toString());
        // An order awaiting shipment shows no action area.
        assertEquals(View.GONE, rows(activity, R.id.order_unship_lv).get(0).findViewById(R.id.pay_ll).getVisibility());

        assertEquals("[V2019040200002, V2019040100001]", tab(activity, R.id.order_sent_tv, R.id.order_sent_lv).toString());
        assertEquals("确认收货", ((TextView) rows(activity, R.id.order_sent_lv).get(0).findViewById(R.id.pay_tv)).getText().toString());

        assertEquals("[V2019032100004, V2019032000003]", tab(activity, R.id.order_evaluate_tv, R.id.order_evaluate_lv).toString());
        assertEquals("去评价", ((TextView) rows(activity, R.id.order_evaluate_lv).get(0).findViewById(R.id.pay_tv)).getText().toString());

        // The after-sales tab lists the completed orders, each with its goods and a refund button.
        assertEquals("[V2019032100004, V2019032000003]", tab(activity, R.id.order_return_tv, R.id.order_return_lv).toString());
        View returned = rows(activity, R.id.order_return_lv).get(0);
        assertEquals(2, ((android.view.ViewGroup) returned.findViewById(R.id.goods_ll)).getChildCount());
        assertEquals("申请售后", ((TextView) returned.findViewById(R.id.refund_btn)).getText().toString());

        // Row 2 of the all-orders list is V2019040200002, whose detail opens with order_id 5002.
        rows(activity, R.id.order_all_lv).get(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("order_id"));
    }

    @Test
    public void theTabTappedAgainDuringItsFirstLoadListsEachOrderOnce() {
        MyOrderListActivity activity;
        // Holding the store lock stops the server from answering the first load before the second
        // tap issues its own, so both loads are in flight together.
        synchronized (server.store) {
            activity = launch(MyOrderListActivity.class, new Intent(app(), MyOrderListActivity.class));
            click(activity, R.id.order_all_tv);
        }
        // Waits for rows and for the background executor to go idle, then drains the main looper,
        // so every finished load has been applied before counting.
        idleUntil(() -> rows(activity, R.id.order_all_lv).size() > 0
                && ((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR).getActiveCount() == 0, 10000);
        ShadowLooper.idleMainLooper();
        // Six orders in all, each listed once.
        assertEquals(6, rows(activity, R.id.order_all_lv).size());
    }

    @Test
    public void receiptIsConfirmedFromAShippedRow() {
        MyOrderListActivity activity = openList();
        tab(activity, R.id.order_sent_tv, R.id.order_sent_lv);
        // Row 1 of the shipped tab is V2019040100001, which is order 5001.
        rows(activity, R.id.order_sent_lv).get(1).findViewById(R.id.pay_tv).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认已收到商品吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row must leave the shipped tab and the fourth row of the all-orders list must turn
        // to completed, so both lists have reloaded.
        idleUntil(() -> rows(activity, R.id.order_sent_lv).size() == 1
                && column(activity, R.id.order_all_lv, R.id.order_type_tv).get(3).equals("已完成"), 10000);

        assertEquals("[V2019040200002]", column(activity, R.id.order_sent_lv, R.id.order_id_tv).toString());
        // The confirmed order now has status 3 in the store.
        assertEquals(3, order("5001").getIntValue("status"));
        assertEquals("已完成", column(activity, R.id.order_all_lv, R.id.order_type_tv).get(3));
    }

    @Test
    public void customerServiceOffersFeedbackAndAPhoneCall() {
        MyOrderListActivity activity = openList();
        click(activity, R.id.text_right_title);
        // The customer-service menu is a popup window, and its phone option asks for confirmation
        // first.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.phone_cs_rl).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work queued by the confirm button runs before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number and leaves placing the call to the user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        click(activity, R.id.text_right_title);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.feedback_cs_rl).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
