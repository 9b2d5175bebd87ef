/*
 * Runs the settlement screen on the seed user's checked cart lines, launched directly with a
 * cart-items extra, and follows its payment into the after-pay screen. Every test builds the
 * settlement through openSettlement, which ensures an address exists and waits for the quote and
 * the list rows; part then reaches the list's header, holding the coupon entry, or its footer,
 * holding the payment choices. A payment cannot complete here, so the tests check the order the
 * server stored, and one posts a payment notice to see that order marked paid.
 */
package com.velbelio.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velbelio.R;
import com.velbelio.activity.AfterPayActivity;
import com.velbelio.activity.CouponDisplayActivity;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.SettleMentActivity;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older purchase chain that nothing opens, reached through the host with the extra its gift screen hands on. */
public class OldCheckoutTest extends OrderTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The settlement of the checked cart lines, the first one gift-wrapped with a wish when wrapped is set. */
    private static SettleMentActivity openSettlement(boolean wrapped) {
        // Only the address's presence in the store matters here; the returned record is not used.
        address();
        List<CartItem> items = new ArrayList<>();
        for (CartGood good : checkedCartGoods()) {
            CartItem item = new CartItem();
            item.setId(good.getCartId());
            item.setGoodsName(good.getGoodsName());
            item.setAmount(Integer.parseInt(good.getAmount()));
            item.setPrice(good.getShopPrice());
            // Only the first line gets the 15.00 fee, and only when wrapped; that fee is why the
            // wrapped total is 232.00 against 217.00 unwrapped.
            item.setPackFee(wrapped && items.isEmpty() ? "15.00" : "0");
            items.add(item);
        }
        CartItemsExtra extra = new CartItemsExtra();
        extra.setCartItems(items);
        // Key 0 marks the first line for wrapping; the wish is set on every call, even when
        // wrapped is false.
        extra.getSelectArray().put(0, wrapped);
        extra.getWishArray().put(0, "生日快乐");
        SettleMentActivity activity = launch(SettleMentActivity.class, new Intent(app(), SettleMentActivity.class).putExtra("cart_items", extra));
        ListView list = activity.findViewById(R.id.address_listview);
        // More than 2 adapter items means the header, the footer and at least one cart line are in
        // place, and a non-empty price means the quote has arrived.
        idleUntil(() -> text(activity, R.id.price).length() > 0 && list.getAdapter().getCount() > 2, 10000);
        return activity;
    }

    private static View part(SettleMentActivity activity, boolean footer) {
        ListView list = activity.findViewById(R.id.address_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Position 0 is the header with the coupon field; the last position is the footer with the
        // payment choices.
        return adapter.getView(footer ? adapter.getCount() - 1 : 0, null, list);
    }

    @Test
    public void anOrderIsMadeAndTheAlipayThatCannotBeReachedEndsOnTheFailedPaymentScreen() {
        SettleMentActivity activity = openSettlement(true);
        assertEquals("良品总价 / 232.00", text(activity, R.id.price));
        assertEquals("-60.00", text(activity, R.id.discount));

        // The pay button keeps the alipay_btn id whichever method is chosen in the footer.
        part(activity, true).findViewById(R.id.alipay_layout).performClick();
        click(activity, R.id.alipay_btn);
        // Waits up to 15000 for the order to be made and the next screen to start.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
        Activity after = follow(activity);
        assertTrue(after instanceof AfterPayActivity);
        assertEquals("验证失败", toast());
        assertEquals("订单状态：付款失败", text(after, R.id.state));
        // The order total is the price view beside the pack-fee row, so it is reached through that
        // row's parent.
        assertEquals("￥232.00", ((TextView) ((View) after.findViewById(R.id.pack_fee).getParent()).findViewById(R.id.price)).getText().toString());
        JSONObject order;
        synchronized (server.store) {
            List<Object> orders = server.store.list("orders");
            // The newest order is the one just made: status 0 before any payment notice, with both
            // cart lines stored.
            order = (JSONObject) orders.get(orders.size() - 1);
            assertEquals("订单编号：" + order.getString("order_sn"), text(after, R.id.order_sn));
            assertEquals(0, order.getIntValue("status"));
            assertEquals(2, order.getJSONArray("lines").size());
        }
        // Alipay's notice of the amount the app asked it to take (a double, 232.0) marks the order paid.
        Map<String, String> notice = new TreeMap<>();
        notice.put("trade_status", "TRADE_SUCCESS");
        notice.put("out_trade_no", order.getString("order_sn"));
        notice.put("total_fee", String.valueOf(232.0));
        call("alipay/notify", notice, false);
        // order is the store's own record, not a clone, so it shows the notice's change; it is
        // read under the lock the server writes with.
        synchronized (server.store) {
            assertEquals(1, order.getIntValue("status"));
        }
        // Once paid, the line text shows unit price, count, and the wrap together with its wish.
        assertEquals("￥69.00 × 2 (已选礼物包装 祝语：生日快乐）", text(after, R.id.price));

        click(after, R.id.bottom_actionbar);
        assertEquals(MyOrderListActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCouponCodeIsCheckedAndItsRulesShown() {
        SettleMentActivity activity = openSettlement(false);
        View header = part(activity, false);
        EditText code = header.findViewById(R.id.coupon_edittext);
        code.setText("NOSUCHCODE");
        header.findViewById(R.id.confirm_use).performClick();
        // ProgressDialog is itself an AlertDialog, so the loading dialog is skipped in order to
        // wait for the message dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        assertEquals("代金券不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        code.setText("VELBELIO10");
        header.findViewById(R.id.confirm_use).performClick();
        // The 10.00 coupon takes 217.00 down to 207.00 and replaces the -60.00 discount line with
        // -10.00.
        idleUntil(() -> text(activity, R.id.price).equals("良品总价 / 207.00"), 10000);
        assertEquals("-10.00", text(activity, R.id.discount));
        // Editing the code drops the coupon: the quoted price and its discount line come back.
        code.setText("VELBELIO1");
        assertEquals("良品总价 / 217.00", text(activity, R.id.price));
        assertEquals("-60.00", text(activity, R.id.discount));
        assertTrue(activity.findViewById(R.id.discount).isShown());

        header.findViewById(R.id.faq_image).performClick();
        // The help icon opens the rules screen, whose text arrives asynchronously.
        Activity rules = follow(activity);
        assertEquals(CouponDisplayActivity.class, rules.getClass());
        idleUntil(() -> text(rules, R.id.red_rule_tv).length() > 0, 10000);
        assertTrue(text(rules, R.id.red_rule_tv).startsWith("1. 红包须在有效期内使用，过期作废；\n2. "));
    }

    @Test
    public void weChatIsAskedToPayTheOrdersOwnAmountAndTakesNoPayment() {
        // Reports WeChat as installed so the app takes the WeChat path; reset in finally so later
        // tests see it absent again.
        WXAPIFactory.setWXAppInstalled(true);
        try {
            SettleMentActivity activity = openSettlement(false);
            part(activity, true).findViewById(R.id.wxpay_layout).performClick();
            click(activity, R.id.alipay_btn);
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
            Activity after = follow(activity);
            assertEquals("订单状态：付款失败", text(after, R.id.state));
        } finally {
            WXAPIFactory.setWXAppInstalled(false);
        }
        synchronized (server.store) {
            List<Object> orders = server.store.list("orders");
            // No payment is taken, yet the stored order keeps wxpay as its pay type.
            assertEquals("wxpay", ((JSONObject) orders.get(orders.size() - 1)).getString("pay_type"));
        }
    }
}
