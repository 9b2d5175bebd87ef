/*
 * Exercises the cart, both as the home screen's tab and as a standalone screen, for a logged-in
 * user whose cart lives on the test server and for a guest whose cart is saved locally. Tests seed
 * a cart, open the screen and wait for the pay-fee text to reach the expected total. They then
 * click rows, the check-all box, edit mode or pay, and check both the shown totals and the stored
 * cart. Rows are found by the end of their goods name among the laid-out children only.
 */
package com.velbelio.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.BindMobileActivity;
import com.velbelio.activity.CartActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.CartBonusListActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ShopTestBase {

    /** The cart tab of the home screen, as a tap on its menu item shows it. */
    static MainActivity cartTab() {
        // The cart loads asynchronously after the tab switch, so callers wait on the fee text.
        MainActivity main = launch(MainActivity.class, AppUtils.createHomeIntent(host()));
        main.findViewById(R.id.cart_menuitem).performClick();
        return main;
    }

    private static String fee(Activity a) {
        return ((TextView) a.findViewById(R.id.pay_fee_tv)).getText().toString();
    }

    /** The shown row of the cart list whose name ends with the given goods name. */
    static View row(Activity a, String goodsName) {
        ListView list = a.findViewById(R.id.cart_lv);
        // Only laid-out children are searched, so a row scrolled out of view is not found and null
        // comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.good_name_tv);
            // Shown names carry a brand prefix, hence endsWith; children without a name view are
            // skipped.
            if (name != null && name.getText().toString().endsWith(goodsName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void cartTabShowsTheServerCartChecksEditsDeletesAndChecksOut() {
        // Each string gives goods id, SKU and amount (goods 3 is shown as ×2); the returned array
        // is the server's live cart, read directly below.
        JSONArray cart = serverCart("6 6-01 1", "3 3-01 2");
        login();
        MainActivity main = cartTab();
        idleUntil(() -> "￥197.00".equals(fee(main)), 5000);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Kiln & Co陶瓷马克杯", "颜色:雾蓝", "￥69.00", "×2", "森之香香薰蜡烛", "已使用红包“新人红包”，减20元")));

        // Unchecking the candle leaves the two mugs at 69.00 each, 138.00, and hides the
        // red-packet tip.
        row(main, "香薰蜡烛").findViewById(R.id.cart_select_view).performClick();
        idleUntil(() -> "￥138.00".equals(fee(main)), 3000);
        assertEquals(0, server.store.find(cart, "goods_id", "6").getIntValue("selected"));
        assertEquals(View.GONE, main.findViewById(R.id.cart_red_tip_ll).getVisibility());

        // Check-all rechecks every line, restoring 197.00 and the server's selected flag.
        main.findViewById(R.id.all_check_select_iv).performClick();
        idleUntil(() -> "￥197.00".equals(fee(main)), 3000);
        assertEquals(1, server.store.find(cart, "goods_id", "6").getIntValue("selected"));

        // The title's right button switches to edit mode, where each row gets a plus button.
        main.findViewById(R.id.text_right_title).performClick();
        idleUntil(() -> row(main, "陶瓷马克杯") != null && row(main, "陶瓷马克杯").findViewById(R.id.plus_iv) != null, 3000);
        row(main, "陶瓷马克杯").findViewById(R.id.plus_iv).performClick();
        idleUntil(() -> server.store.find(cart, "goods_id", "3").getIntValue("amount") == 3, 3000);
        assertEquals(3, server.store.find(cart, "goods_id", "3").getIntValue("amount"));

        row(main, "香薰蜡烛").findViewById(R.id.delete_tv).performClick();
        // Running the main looper lets the confirm dialog show before it is fetched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        idleUntil(() -> server.store.find(cart, "goods_id", "6") == null, 3000);
        assertNull(server.store.find(cart, "goods_id", "6"));
        // Three mugs at 69.00 make 207.00, less the 20 red packet, giving 187.00; the tab badge
        // then counts the 3 items left.
        idleUntil(() -> "￥187.00".equals(fee(main)), 3000);
        TextView tabBadge = main.findViewById(R.id.cart_menuitem).findViewById(R.id.cart_count_tv);
        idleUntil(() -> "3".contentEquals(tabBadge.getText()), 3000);
        assertEquals("3", tabBadge.getText().toString());
        // the row the deleted line leaves is bound to the next line, and edits no other line
        idleUntil(() -> ShadowToast.showedToast("购物车中没有这件商品"), 500);
        assertFalse(ShadowToast.showedToast("购物车中没有这件商品"));

        main.findViewById(R.id.cart_red_tip_ll).performClick();
        Intent bonus = started(main, CartBonusListActivity.class);
        assertTrue(bonus.getStringExtra("cart_json").contains("\"amount\":\"3\""));
        CartBonusListActivity bonuses = launch(CartBonusListActivity.class, bonus);
        ListView list = bonuses.findViewById(R.id.bonus_listview);
        idleUntil(() -> list.getAdapter().getCount() > 2, 5000);
        list.getAdapter().getView(2, null, list).performClick();
        ((TextView) main.findViewById(R.id.pay_fee_tv)).setText("");
        shadowOf(main).receiveResult(bonus, Activity.RESULT_OK, shadowOf(bonuses).getResultIntent());
        idleUntil(() -> !fee(main).isEmpty(), 3000);
        // Choosing bonus row 2 leaves the total at 187.00.
        assertEquals("￥187.00", fee(main));
        main.findViewById(R.id.pay_tv).performClick();
        // Only the remaining checked line is handed to order preparation.
        List<CartGood> ordered = (List<CartGood>) started(main, OrderPrepareActivity.class).getSerializableExtra("cartgoods");
        assertEquals(1, ordered.size());
        assertEquals("3", ordered.get(0).getGoodsId());
    }

    @Test
    public void checkoutAsksLoginThenABoundMobile() {
        MainActivity main = cartTab();
        // With nobody logged in, pay leads to the login screen.
        main.findViewById(R.id.pay_tv).performClick();
        started(main, MobileLoginActivity.class);

        serverCart("3 3-01 1");
        login();
        String mobile = LCApplication.getCurrentUser().getMobile();
        // An empty mobile makes pay ask for binding; the shared current user gets its mobile back
        // in finally, so later tests are unaffected.
        LCApplication.getCurrentUser().setMobile("");
        try {
            main.findViewById(R.id.pay_tv).performClick();
            started(main, BindMobileActivity.class);
        } finally {
            LCApplication.getCurrentUser().setMobile(mobile);
        }
    }

    @Test
    public void guestCartIsPricedByTheServerAndKeptLocally() {
        CartGood line = new CartGood();
        line.setGoodsId("1");
        line.setGoodsSkuSn("1-01");
        line.setAmount("2");
        line.setIsCheck("1");
        line.setPackNum("0");
        CartGood other = new CartGood();
        other.setGoodsId("4");
        other.setGoodsSkuSn("4-01");
        other.setAmount("1");
        other.setIsCheck("1");
        other.setPackNum("0");
        // Guest lines are kept locally; the server only prices them.
        AppUtils.saveCartList(java.util.Arrays.asList(line, other));
        MainActivity main = cartTab();
        // Checking the soap box alone below gives 128.00, so the other 1198.00 of this total is
        // the two lamp units.
        idleUntil(() -> "￥1326.00".equals(fee(main)), 5000);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Lumen Works黄铜台灯"));

        main.findViewById(R.id.all_check_select_iv).performClick();
        idleUntil(() -> "￥0.00".equals(fee(main)), 3000);
        // Unchecking is written back to the local list, with every saved line set to "0".
        for (CartGood saved : AppUtils.loadCartList()) {
            assertEquals("0", saved.getIsCheck());
        }
        row(main, "手工皂礼盒").findViewById(R.id.cart_select_view).performClick();
        idleUntil(() -> "￥128.00".equals(fee(main)), 3000);
        assertEquals("￥128.00", fee(main));
    }

    @Test
    public void aGuestCartScreenChecksOutTheServerCartOnceLoggedIn() {
        CartGood line = new CartGood();
        line.setGoodsId("1");
        line.setGoodsSkuSn("1-01");
        line.setAmount("1");
        line.setIsCheck("1");
        line.setPackNum("0");
        AppUtils.saveCartList(java.util.Arrays.asList(line));
        CartActivity cartScreen = launch(CartActivity.class, new Intent(host(), CartActivity.class));
        idleUntil(() -> texts(cartScreen.getWindow().getDecorView()).contains("Lumen Works黄铜台灯"), 5000);
        cartScreen.findViewById(R.id.pay_tv).performClick();
        started(cartScreen, MobileLoginActivity.class);

        serverCart("3 3-01 1");
        login();
        // After login, the first tap only swaps the guest lines for the server cart; the second
        // tap orders that cart.
        cartScreen.findViewById(R.id.pay_tv).performClick();
        idleUntil(() -> texts(cartScreen.getWindow().getDecorView()).contains("Kiln & Co陶瓷马克杯"), 5000);
        cartScreen.findViewById(R.id.pay_tv).performClick();
        List<CartGood> ordered = (List<CartGood>) started(cartScreen, OrderPrepareActivity.class).getSerializableExtra("cartgoods");
        assertEquals("3", ordered.get(0).getGoodsId());
    }

    @Test
    public void cartScreenOfTheDetailPageShowsTheCartAndClosesWhenAnOrderIsMade() {
        serverCart("9 9-01 1");
        login();
        ShopNewGoodDetailActivity detail = GoodDetailTest.openDetail("9");
        detail.findViewById(R.id.cart_rl).performClick();
        CartActivity cartScreen = launch(CartActivity.class, started(detail, CartActivity.class));
        idleUntil(() -> "￥679.00".equals(fee(cartScreen)), 5000);
        assertTrue(texts(cartScreen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Kiln & Co铸铁炖锅", "￥679.00")));

        // The order-created broadcast must close this cart screen, within 1000.
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.order_gen"));
        idleUntil(cartScreen::isFinishing, 1000);
        assertTrue(cartScreen.isFinishing());
    }
}
