/*
 * Drives the checkout screen, OrderPrepareActivity, against the test server and checks the orders
 * it makes. openCheckout waits until the price, the address and the envelope row are ready. It
 * then listens for the order-made and order-paid local broadcasts, whose actions collect in
 * broadcasts. Each test changes the payment, envelope, coupon, identity or address, taps pay, and
 * reads the newest order from the store. Reads and writes of server.store are synchronized on it
 * because the server works with the same objects. The Alipay and WeChat stubs have static switches
 * that tests reset in finally.
 */
package com.velbelio.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velbelio.R;
import com.velbelio.activity.IdentifyManageActivity;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import server.Store;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckoutTest extends OrderTestBase {

    /**
     * A new list is made per test, since JUnit creates a fresh instance for each test method.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private OrderPrepareActivity openCheckout() {
        address();
        OrderPrepareActivity activity = launch(OrderPrepareActivity.class,
                OrderPrepareActivity.newIntent(app(), checkedCartGoods(), null));
        // The wait covers all three because tests read the price and address and click the
        // envelope row straight away.
        idleUntil(() -> text(activity, R.id.pay_fee_tv).length() > 0 && text(activity, R.id.address_tv).length() > 0
                && activity.findViewById(R.id.red_use_rl).hasOnClickListeners(), 10000);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // The receiver is registered after loading, so only broadcasts caused by the test's own
        // taps are counted.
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
            // The last order in the list is taken as the newest. A copy is returned so that later
            // server edits do not change what the test holds.
            return ((JSONObject) orders.get(orders.size() - 1)).clone();
        }
    }

    @Test
    public void checkoutMakesAnUnpaidOrderWhenAlipayIsLeft() {
        synchronized (server.store) {
            // Swapping the default makes the screen preselect address "2", whose consignee is 李四.
            server.store.find("addresses", "address_id", "1").put("is_default", "0");
            server.store.find("addresses", "address_id", "2").put("is_default", "1");
        }
        OrderPrepareActivity activity = openCheckout();
        assertEquals("李四", text(activity, R.id.address_username_tv));
        assertEquals("陶瓷马克杯", text(activity, R.id.good_name_tv));
        assertEquals("香薰蜡烛", text(activity, R.id.second_good_name_tv));
        assertEquals("￥277.00", text(activity, R.id.total_price_tv));
        assertEquals("-￥60.00", text(activity, R.id.promotion_fee_tv));
        // 277.00 minus the 60.00 promotion leaves the 217.00 to pay.
        assertEquals("￥217.00", text(activity, R.id.pay_fee_tv));
        assertEquals("1个可用", text(activity, R.id.red_num_tv));

        // No payment result is set here, so PayTask gives its cancelled result and the failure
        // dialog appears.
        click(activity, R.id.pay_tv);
        dialogWith(R.id.failed_tv);
        // The pay log can show up later than the dialog, so the test waits for it before the
        // checks read it.
        idleUntil(() -> !server.store.list("pay_logs").isEmpty(), 10000);

        JSONObject order = newestOrder();
        assertEquals(0, order.getIntValue("status"));
        assertEquals("alipay", order.getString("pay_type"));
        assertEquals("李四", order.getString("consignee"));
        assertEquals(2, order.getJSONArray("lines").size());
        synchronized (server.store) {
            // Making the order emptied the user's cart.
            assertEquals(0, server.store.find("users", "user_id", "1001").getJSONArray("cart").size());
            JSONObject log = server.store.list("pay_logs").getJSONObject(0);
            assertEquals(order.getString("order_sn"), log.getString("order_sn"));
            // The log ties the failed payment to this order's number.
            assertTrue(log.getString("content").startsWith("6001-"));
        }
        // Only the order-made broadcast fired, since nothing was paid.
        assertEquals("[com.velbelio.intent.action.order_gen]", broadcasts.toString());
        Dialog failed = latestDialog();
        assertEquals("订单已为您保留1小时，请在“我的订单”中尽快完成支付", ((TextView) failed.findViewById(R.id.failed_tv)).getText().toString());

        failed.findViewById(R.id.check_order_tv).performClick();
        // The dialog's link opens the order's detail, which is still awaiting payment and still
        // shows its pay button.
        Activity detail = follow(activity);
        assertTrue(detail instanceof OrderDetailActivity);
        idleUntil(() -> text(detail, R.id.order_state_tv).length() > 0, 10000);
        assertEquals("待付款", text(detail, R.id.order_state_tv));
        assertEquals(order.getString("order_sn"), text(detail, R.id.order_id_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pay_tv).getVisibility());
    }

    @Test
    public void alipayPaymentPaysTheOrderAndOpensItsDetail() {
        OrderPrepareActivity activity = openCheckout();
        // This is a canned success result for the Alipay stub. It is static, so the finally block
        // restores the cancelled result for the other tests.
        PayTask.setResult("resultStatus={9000};memo={};result={partner=\"2088000000000000\"&success=\"true\"&sign_type=\"RSA\"}");
        try {
            click(activity, R.id.pay_tv);
            // Two broadcasts mean the order was made and then reported paid.
            idleUntil(() -> broadcasts.size() == 2, 10000);
        } finally {
            PayTask.setResult(PayTask.CANCELLED);
        }
        assertEquals("[com.velbelio.intent.action.order_gen, com.velbelio.intent.action.order_pay_done]", broadcasts.toString());
        JSONObject order = newestOrder();
        assertEquals(1, order.getIntValue("status"));

        latestDialog().findViewById(R.id.check_order_tv).performClick();
        Activity detail = follow(activity);
        idleUntil(() -> text(detail, R.id.order_state_tv).length() > 0, 10000);
        // The detail screen opens for exactly this order's id.
        assertEquals(order.getString("order_id"), detail.getIntent().getStringExtra("order_id"));
        assertEquals("待发货", text(detail, R.id.order_state_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.pay_tv).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.share_display_rl).getVisibility());
    }

    @Test
    public void redEnvelopeChosenLowersThePriceAndIsUsedUp() {
        OrderPrepareActivity activity = openCheckout();
        click(activity, R.id.red_use_rl);
        Activity bonuses = follow(activity);
        ListView list = bonuses.findViewById(R.id.bonus_listview);
        // Row 0 is the option to use no envelope. Rows are built from the adapter directly rather
        // than read from the laid-out list.
        assertEquals("[不使用红包]", texts(list.getAdapter().getView(0, null, list)).toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("新人红包", ((TextView) row.findViewById(R.id.bonus_name)).getText().toString());
        row.performClick();
        // The picker's result is passed back to checkout before the new price is awaited.
        returnResult(activity, bonuses);
        // 217.00 less the 20.00 envelope leaves 197.00.
        idleUntil(() -> text(activity, R.id.pay_fee_tv).equals("￥197.00"), 10000);
        assertEquals("-￥20.00", text(activity, R.id.coupon_bonus_tv));
        assertEquals("新人红包 · 20元", text(activity, R.id.red_num_tv));

        click(activity, R.id.pay_tv);
        dialogWith(R.id.failed_tv);
        assertEquals("20.00", newestOrder().getString("coupon_red"));
        synchronized (server.store) {
            // The held envelope with bonus_id "9001" is marked used once the order is made.
            assertEquals(1, Store.find(server.store.find("users", "user_id", "1001").getJSONArray("red_envelopes"), "bonus_id", "9001").getIntValue("used"));
        }
    }

    @Test
    public void couponCodeLowersThePriceAndAWrongOneIsRefused() {
        OrderPrepareActivity activity = openCheckout();
        // The code field stays hidden until its row is tapped.
        assertFalse(activity.findViewById(R.id.input_coupon_et).isShown());
        click(activity, R.id.coupon_input_rl);
        ((EditText) activity.findViewById(R.id.input_coupon_et)).setText("NOSUCHCODE");
        click(activity, R.id.confirm_use_tv);
        idleUntil(() -> toast() != null, 10000);
        assertEquals("优惠码无效或已被使用", toast());
        // The refused code leaves the price at 217.00.
        assertEquals("￥217.00", text(activity, R.id.pay_fee_tv));

        ((EditText) activity.findViewById(R.id.input_coupon_et)).setText("VELBELIO10");
        click(activity, R.id.confirm_use_tv);
        // 217.00 less the 10.00 code gives 207.00, and the input popup closes.
        idleUntil(() -> text(activity, R.id.pay_fee_tv).equals("￥207.00"), 10000);
        assertEquals("10.00元", text(activity, R.id.coupon_num_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.coupon_input_popup_bg).getVisibility());

        click(activity, R.id.pay_tv);
        dialogWith(R.id.failed_tv);
        assertEquals("10.00", newestOrder().getString("coupon_red"));
        synchronized (server.store) {
            // The code is recorded as used by the seed user.
            assertEquals("1001", server.store.find("coupons", "coupon_sn", "VELBELIO10").getString("used_by"));
        }
    }

    @Test
    public void withoutAnAddressNoOrderIsMade() {
        synchronized (server.store) {
            server.store.list("addresses").removeIf(a -> "1001".equals(((JSONObject) a).getString("user_id")));
        }
        // The screen is launched directly because openCheckout would wait for address text that
        // never comes.
        OrderPrepareActivity activity = launch(OrderPrepareActivity.class, OrderPrepareActivity.newIntent(app(), checkedCartGoods(), null));
        idleUntil(() -> activity.findViewById(R.id.no_address_rl).getVisibility() == View.VISIBLE && text(activity, R.id.pay_fee_tv).length() > 0, 10000);
        int orders = server.store.list("orders").size();
        // The toast is checked at once, with no wait, and the order count has not changed.
        click(activity, R.id.pay_tv);
        assertEquals("请选择地址", toast());
        assertEquals(orders, server.store.list("orders").size());
    }

    @Test
    public void crossBorderGoodsAskForTheRealNameIdentityFirst() {
        synchronized (server.store) {
            JSONArray cart = server.store.find("users", "user_id", "1001").getJSONArray("cart");
            cart.clear();
            // The cart is replaced by a single item of goods "9", the cross-border good this test
            // needs.
            cart.add(JSONObject.parseObject("{\"goods_id\": \"9\", \"goods_sku_sn\": \"9-01\", \"amount\": 1, \"selected\": 1}"));
        }
        OrderPrepareActivity activity = openCheckout();
        assertEquals("￥699.00", text(activity, R.id.pay_fee_tv));
        click(activity, R.id.pay_tv);
        // The first pay tap opens the identity prompt instead of ordering.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_bg).getVisibility());

        click(activity, R.id.confirm_tv);
        Activity identities = follow(activity);
        assertTrue(identities instanceof IdentifyManageActivity);
        // The seed user has two identities, and the wait makes sure both are loaded before
        // confirming.
        idleUntil(() -> ((ListView) identities.findViewById(R.id.bonus_listview)).getAdapter().getCount() == 2, 10000);
        click(identities, R.id.confirm_tv);
        idleUntil(identities::isFinishing, 10000);
        returnResult(activity, identities);
        // Paying waits until the fragment tagged custom_loading_fragment is gone.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("custom_loading_fragment") == null, 10000);

        click(activity, R.id.pay_tv);
        dialogWith(R.id.failed_tv);
        // The order carries the id number of the identity chosen above.
        assertEquals("110101199001011234", newestOrder().getString("id_number"));
    }

    @Test
    public void weChatTakesNoPaymentSoTheOrderStaysUnpaid() {
        // This static switch for the WeChat stub enables the WeChat row, and finally restores it.
        WXAPIFactory.setWXAppInstalled(true);
        try {
            OrderPrepareActivity activity = openCheckout();
            assertTrue(activity.findViewById(R.id.wechat_rl).isEnabled());
            click(activity, R.id.wechat_rl);
            click(activity, R.id.pay_tv);
            dialogWith(R.id.failed_tv);
        } finally {
            WXAPIFactory.setWXAppInstalled(false);
        }
        JSONObject order = newestOrder();
        assertEquals("wxpay", order.getString("pay_type"));
        // WeChat pays nothing here, so the order stays at status 0 with pay_type wxpay.
        assertEquals(0, order.getIntValue("status"));
        assertTrue(latestDialog().findViewById(R.id.failed_tv) != null);
    }

    @Test
    public void anotherAddressPickedInTheAddressListGoesOnTheOrder() {
        OrderPrepareActivity activity = openCheckout();
        synchronized (server.store) {
            // The address is added after checkout has loaded, so only the address list's own load
            // can show it.
            server.store.list("addresses").add(JSONObject.parseObject("{\"address_id\": \"802\", \"user_id\": \"1001\", \"consignee\": \"王芳\", \"mobile\": \"13700000002\","
                    + " \"province\": \"浙江省\", \"city\": \"杭州市\", \"district\": \"西湖区\", \"address\": \"文三路 20 号\", \"is_default\": \"0\"}"));
        }
        click(activity, R.id.address_rl);
        Activity addresses = follow(activity);
        ListView list = addresses.findViewById(R.id.bonus_listview);
        idleUntil(() -> list.getAdapter().getCount() >= 2, 10000);
        // Rows are built from the adapter and the one named 王芳 is clicked; rows without a name
        // view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.user_name_tv);
            if (name != null && name.getText().toString().equals("王芳")) {
                row.performClick();
            }
        }
        returnResult(activity, addresses);
        assertEquals("王芳", text(activity, R.id.address_username_tv));

        click(activity, R.id.pay_tv);
        dialogWith(R.id.failed_tv);
        assertEquals("王芳", newestOrder().getString("consignee"));
        // The order's address joins province, city, district and street with single spaces.
        assertEquals("浙江省 杭州市 西湖区 文三路 20 号", newestOrder().getString("address"));
    }
}
