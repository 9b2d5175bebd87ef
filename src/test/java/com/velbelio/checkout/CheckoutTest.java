package com.velbelio.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CheckoutTest extends OrderTestBase {

    private final List<String> broadcasts = new ArrayList<>();

    private OrderPrepareActivity openCheckout() {
        address();
        OrderPrepareActivity activity = launch(OrderPrepareActivity.class,
                OrderPrepareActivity.newIntent(app(), checkedCartGoods(), null));
        idleUntil(() -> text(activity, R.id.pay_fee_tv).length() > 0 && text(activity, R.id.address_tv).length() > 0, 10000);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.velbelio.intent.action.order_gen");
        filter.addAction("com.velbelio.intent.action.order_pay_done");
        LCApplication.getLocalBroadcastManager().registerReceiver(receiver, filter);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject newestOrder() {
        synchronized (server.store) {
            List<Object> orders = server.store.list("orders");
            return ((JSONObject) orders.get(orders.size() - 1)).clone();
        }
    }

    @Test
    public void checkoutMakesAnUnpaidOrderWhenAlipayIsLeft() {
        OrderPrepareActivity activity = openCheckout();
        assertEquals("陶瓷马克杯", text(activity, R.id.good_name_tv));
        assertEquals("香薰蜡烛", text(activity, R.id.second_good_name_tv));
        assertEquals("￥277.00", text(activity, R.id.total_price_tv));
        assertEquals("-￥60.00", text(activity, R.id.promotion_fee_tv));
        assertEquals("￥217.00", text(activity, R.id.pay_fee_tv));
        assertEquals("1个可用", text(activity, R.id.red_num_tv));

        click(activity, R.id.pay_tv);
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing(), 10000);

        JSONObject order = newestOrder();
        assertEquals(0, order.getIntValue("status"));
        assertEquals("alipay", order.getString("pay_type"));
        assertEquals(2, order.getJSONArray("lines").size());
        synchronized (server.store) {
            assertEquals(0, server.store.find("users", "user_id", "1001").getJSONArray("cart").size());
            JSONObject log = server.store.list("pay_logs").getJSONObject(0);
            assertEquals(order.getString("order_sn"), log.getString("order_sn"));
            assertTrue(log.getString("content").startsWith("6001-"));
        }
        assertEquals("[com.velbelio.intent.action.order_gen]", broadcasts.toString());
        Dialog failed = latestDialog();
        assertEquals("订单已为您保留1小时，请在“我的订单”中尽快完成支付", ((TextView) failed.findViewById(R.id.failed_tv)).getText().toString());

        failed.findViewById(R.id.check_order_tv).performClick();
        Activity detail = follow(activity);
        assertTrue(detail instanceof OrderDetailActivity);
        idleUntil(() -> text(detail, R.id.order_state_tv).length() > 0, 10000);
        assertEquals("待付款", text(detail, R.id.order_state_tv));
        assertEquals(order.getString("order_sn"), text(detail, R.id.order_id_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pay_tv).getVisibility());
    }
}
