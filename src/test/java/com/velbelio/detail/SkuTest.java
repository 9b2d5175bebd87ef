/*
 * Checks the new SKU screen opened from the new detail page: adding to a logged-in cart and to a
 * guest cart, buy-now gating, sold-out combinations on both SKU screens, and how the option chips
 * wrap. Logged-in adds are checked in the server store's cart and guest adds in the locally saved
 * cart list. The detail page's cart badge is polled until it shows the new count.
 */
package com.velbelio.detail;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.BindMobileActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.activity.ShopGoodDetailActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.SkuActivity;
import com.velbelio.activity.SkuSelectActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;
import com.velbelio.view.FlowLayout;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SkuTest extends ShopTestBase {

    /**
     * Returns the first TextView in tree order whose text equals the given one; contentEquals
     * compares with any CharSequence, styled text included.
     */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Each entry button sends its own buy_type to the SKU screen: 0 from size_choose_rl, 1 from
     * into_cart, 2 from buy_directly.
     */
    private static SkuActivity openSku(ShopNewGoodDetailActivity detail, int button, int buyType) {
        detail.findViewById(button).performClick();
        Intent intent = started(detail, SkuActivity.class);
        assertEquals(buyType, intent.getIntExtra("buy_type", -1));
        return launch(SkuActivity.class, intent);
    }

    @Test
    public void pickedSkuAndAmountGoIntoTheServerCart() {
        JSONArray cart = serverCart();
        login();
        ShopNewGoodDetailActivity detail = GoodDetailTest.openDetail("1");
        SkuActivity sku = openSku(detail, R.id.size_choose_rl, 0);
        List<String> shown = texts(sku.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Lumen Works", "黄铜台灯", "颜色", "黄铜", "哑黑", "￥599.00", "￥699.00")));
        ((View) withText(sku.getWindow().getDecorView(), "哑黑").getParent()).performClick();
        // Starting from 1, two adds give 3.
        sku.findViewById(R.id.plus_iv).performClick();
        sku.findViewById(R.id.plus_iv).performClick();
        assertEquals("3", ((TextView) sku.findViewById(R.id.amount_tv)).getText().toString());
        sku.findViewById(R.id.into_cart_tv).performClick();
        idleUntil(sku::isFinishing, 3000);
        JSONObject line = server.store.find(cart, "goods_sku_sn", "1-02");
        assertEquals(3, line.getIntValue("amount"));
        TextView badge = detail.findViewById(R.id.cart_count_tv);
        // The badge updates only after the cart count request answers, so it is polled before the
        // assert.
        idleUntil(() -> "3".contentEquals(badge.getText()), 3000);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void guestCartAddsUpTheSameGoodAndSkuAndASoldOutSkuCannotBeAdded() {
        ShopNewGoodDetailActivity detail = GoodDetailTest.openDetail("3");
        // Adding the same good and SKU twice must merge into one local line of amount "2", not two
        // lines.
        for (int i = 0; i < 2; i++) {
            SkuActivity sku = openSku(detail, R.id.into_cart, 1);
            sku.findViewById(R.id.confirm_tv).performClick();
            assertTrue(sku.isFinishing());
        }
        List<CartGood> local = AppUtils.loadCartList();
        assertEquals(1, local.size());
        assertEquals("3-01", local.get(0).getGoodsSkuSn());
        assertEquals("2", local.get(0).getAmount());
        TextView badge = detail.findViewById(R.id.cart_count_tv);
        idleUntil(() -> "2".contentEquals(badge.getText()), 3000);
        assertEquals("2", badge.getText().toString());

        // The 米白 option has no stock, so picking it swaps the confirm button for the sold-out
        // label.
        SkuActivity sku = openSku(detail, R.id.into_cart, 1);
        ((View) withText(sku.getWindow().getDecorView(), "米白").getParent()).performClick();
        assertEquals(View.VISIBLE, sku.findViewById(R.id.sold_out_tv).getVisibility());
        assertEquals(View.GONE, sku.findViewById(R.id.confirm_tv).getVisibility());
    }

    @Test
    public void aCombinationWithoutAStockEntryIsSoldOutOnBothSkuScreens() {
        JSONArray cart = serverCart();
        // Turns the lamp's two SKUs into two dimensions with entries only for 黄铜+小 and 哑黑+大.
        // Picking 大 next to 黄铜 therefore lands on a combination with no entry at all.
        synchronized (server.store) {
            JSONArray skus = server.store.find("goods", "goods_id", "1").getJSONArray("skus");
            skus.getJSONObject(0).put("type_keys", "颜色:黄铜,尺寸:小");
            skus.getJSONObject(1).put("type_keys", "颜色:哑黑,尺寸:大");
        }
        ShopNewGoodDetailActivity detail = GoodDetailTest.openDetail("1");
        SkuActivity sku = openSku(detail, R.id.into_cart, 1);
        ((View) withText(sku.getWindow().getDecorView(), "大").getParent()).performClick();
        assertEquals(View.VISIBLE, sku.findViewById(R.id.sold_out_tv).getVisibility());
        assertEquals(View.GONE, sku.findViewById(R.id.confirm_tv).getVisibility());

        login();
        // The old detail is opened only after login; its SKU screen must treat the same missing
        // combination as sold out.
        ShopGoodDetailActivity oldDetail = OldDetailTest.openOldDetail("1");
        oldDetail.findViewById(R.id.into_cart).performClick();
        SkuSelectActivity select = launch(SkuSelectActivity.class, started(oldDetail, SkuSelectActivity.class));
        ((View) withText(select.getWindow().getDecorView(), "大").getParent()).performClick();
        assertEquals(app().getString(R.string.sold_out), ((TextView) select.findViewById(R.id.confirm_text)).getText().toString());
        // Tapping the sold-out bar must send nothing: after half a second of looper time, the
        // server cart is still empty.
        select.findViewById(R.id.bottom_actionbar).performClick();
        idleUntil(() -> false, 500);
        assertTrue(cart.isEmpty());
    }

    @Test
    public void buyNowAsksLoginAndAMobileThenOpensTheOrder() {
        // Logged out, buy now goes to the mobile login screen.
        ShopNewGoodDetailActivity detail = GoodDetailTest.openDetail("6");
        detail.findViewById(R.id.buy_directly).performClick();
        started(detail, MobileLoginActivity.class);

        login();
        String mobile = LCApplication.getCurrentUser().getMobile();
        // Logged in without a mobile, buy now asks for a mobile to be bound; the mobile is then
        // put back.
        LCApplication.getCurrentUser().setMobile("");
        detail.findViewById(R.id.buy_directly).performClick();
        started(detail, BindMobileActivity.class);
        LCApplication.getCurrentUser().setMobile(mobile);

        SkuActivity sku = openSku(detail, R.id.buy_directly, 2);
        sku.findViewById(R.id.confirm_tv).performClick();
        idleUntil(sku::isFinishing, 3000);
        // The order screen receives the picked good as cartgoods, and the server's line for it is
        // marked buy_now 1.
        Intent order = started(sku, OrderPrepareActivity.class);
        List<CartGood> goods = (List<CartGood>) order.getSerializableExtra("cartgoods");
        assertEquals("6-01", goods.get(0).getGoodsSkuSn());
        JSONObject line = server.store.find(seedUser().getJSONArray("cart"), "cart_id", goods.get(0).getCartId());
        assertEquals(1, line.getIntValue("buy_now"));
    }

    @Test
    public void aChipThatFitsOnlyWithoutTheSpacingGoesToTheNextLine() {
        // The layout comes from the real sku_item layout, so its spacing is the 10dp the test adds
        // to the width.
        FlowLayout flow = LayoutInflater.from(app()).inflate(R.layout.sku_item, null).findViewById(R.id.sku_item_select_layout);
        int spacing = AppUtils.dpToPx(10);
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(app()), new ViewGroup.LayoutParams(100, 20));
        }
        // Three 100 px chips in a width of 300 + s: two chips with their spacing take 200 + 2s, so
        // the third needs 300 + 3s and wraps. Without spacing it would fit exactly.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300 + spacing, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertTrue(flow.getChildAt(2).getRight() <= flow.getWidth());
        // The wrapped chip starts a new line at the left edge and stays inside the layout.
        assertEquals(0, flow.getChildAt(2).getLeft());
    }
}
