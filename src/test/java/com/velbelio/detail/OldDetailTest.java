/*
 * Drives the old goods detail page, its SKU picker, the gift screen and the old cart editor by
 * launching each straight from its intent, then checks the server store for what reached the cart.
 * A screen that a tap starts is not opened by Robolectric: started picks up its intent and launch
 * runs it. Waits poll with idleUntil because requests answer on background threads and post back
 * to the main looper. Tests that recreate an activity build their own controller and destroy it in
 * finally, since only what launch starts is torn down after each test.
 */
package com.velbelio.detail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.CartEditActivity;
import com.velbelio.activity.GiftActivity;
import com.velbelio.activity.ShopGoodDetailActivity;
import com.velbelio.activity.SkuSelectActivity;
import com.velbelio.model.CartItem;
import com.velbelio.model.CartItemsExtra;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old detail page, its SKU and gift screens and the old cart editor, which nothing opens: reached through the host by their intents. */
public class OldDetailTest extends ShopTestBase {

    /** Opens the old detail of a good through the host, and waits for the detail to load. */
    static ShopGoodDetailActivity openOldDetail(String goodsId) {
        // The old page reads the good's id from the good_id extra, and the texts asserted later
        // are what the server seeds for good 1.
        ShopGoodDetailActivity detail = launch(ShopGoodDetailActivity.class,
                new Intent(app(), ShopGoodDetailActivity.class).putExtra("good_id", goodsId));
        // The bottom action bar turning visible marks the detail request as answered and the page
        // as filled. After 5 seconds the caller goes on anyway and fails on its own assertions.
        idleUntil(() -> detail.findViewById(R.id.bottom_actionbar).getVisibility() == View.VISIBLE, 5000);
        return detail;
    }

    @Test
    public void oldDetailPicksASkuIntoTheCartAndBuysAGiftThroughTheGiftScreen() {
        // Keeps the server cart array, which is searched below for the line the SKU screen adds.
        com.alibaba.fastjson.JSONArray cart = serverCart();
        login();
        ShopGoodDetailActivity detail = openOldDetail("1");
        List<String> shown = texts(detail.getWindow().getDecorView());
        // All four texts must appear somewhere among the decor view's shown texts. The found list
        // is the failure message, so a miss shows what was there.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("黄铜台灯", "￥599.00", "￥699.00", "暖光护眼，三档调光")));

        detail.findViewById(R.id.into_cart).performClick();
        // The click only asks for the SKU screen; the intent it sent is taken from the detail and
        // launched by hand.
        SkuSelectActivity sku = launch(SkuSelectActivity.class, started(detail, SkuSelectActivity.class));
        assertTrue(texts(sku.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("颜色", "黄铜", "哑黑", "加入购物车")));
        ((View) SkuTest.withText(sku.getWindow().getDecorView(), "哑黑").getParent()).performClick();
        // The amount starts at 1, so one add gives 2, and the line for SKU 1-02 (the 哑黑 option)
        // must hold exactly 2.
        sku.findViewById(R.id.amount_add).performClick();
        sku.findViewById(R.id.bottom_actionbar).performClick();
        // The SKU screen finishes once the add-to-cart request has answered, so finishing is the
        // sign to read the cart.
        idleUntil(sku::isFinishing, 3000);
        JSONObject line = server.store.find(cart, "goods_sku_sn", "1-02");
        assertEquals(2, line.getIntValue("amount"));

        detail.findViewById(R.id.buy_directly).performClick();
        SkuSelectActivity buy = launch(SkuSelectActivity.class, started(detail, SkuSelectActivity.class));
        buy.findViewById(R.id.bottom_actionbar).performClick();
        // The gift screen is started only after the buy request answers, so the started intent is
        // polled every 50 ms of looper time for up to 3 seconds.
        Intent giftIntent = null;
        long end = System.currentTimeMillis() + 3000;
        while (giftIntent == null && System.currentTimeMillis() < end) {
            idleUntil(() -> false, 50);
            giftIntent = org.robolectric.Shadows.shadowOf(buy).getNextStartedActivity();
        }
        assertEquals(GiftActivity.class.getName(), giftIntent.getComponent().getClassName());
        // Buying directly carries exactly one cart item to the gift screen.
        assertEquals(1, ((CartItemsExtra) giftIntent.getSerializableExtra("cart_items")).getCartItems().size());
        GiftActivity gift = launch(GiftActivity.class, giftIntent);
        // Picking the packaging adds its fee to the single 黄铜 lamp: 599.00 + 15.00 = 614.00.
        gift.findViewById(R.id.pack_select_iv).performClick();
        assertEquals("￥15.00", ((TextView) gift.findViewById(R.id.pack_fee)).getText().toString());
        assertEquals("￥614.00", ((TextView) gift.findViewById(R.id.total_price)).getText().toString());

        // With this login, the pm_layout tap must end in this toast.
        detail.findViewById(R.id.pm_layout).performClick();
        assertEquals("获得用户信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldDetailOfAGoodSoldOutSinceItWasCachedOffersNoBuying() {
        Intent intent = new Intent(app(), ShopGoodDetailActivity.class).putExtra("good_id", "1");
        // The first launch loads the good while it still has stock, so the page's data is cached
        // before the server changes.
        ShopGoodDetailActivity cached = launch(ShopGoodDetailActivity.class, intent);
        idleUntil(() -> cached.findViewById(R.id.into_cart).getVisibility() == View.VISIBLE, 5000);
        // Every SKU of good 1 is set to zero stock under the store's lock, because the server
        // thread reads the same data.
        synchronized (server.store) {
            for (Object sku : server.store.find("goods", "goods_id", "1").getJSONArray("skus")) {
                ((JSONObject) sku).put("amount", 0);
            }
        }
        // The same intent launched again must show the server's new stock, not the cached one:
        // sold_out appears and both buy buttons are gone.
        ShopGoodDetailActivity detail = launch(ShopGoodDetailActivity.class, intent);
        idleUntil(() -> detail.findViewById(R.id.sold_out).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, detail.findViewById(R.id.into_cart).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buy_directly).getVisibility());
    }

    @Test
    public void theSkuScreenTakesAClearedAmountAndKeepsItsGoodWhenRecreated() {
        login();
        ShopGoodDetailActivity detail = openOldDetail("1");
        detail.findViewById(R.id.into_cart).performClick();
        // A controller of its own lets the test recreate the SKU screen; it is not in the list the
        // base destroys, hence the finally.
        ActivityController<SkuSelectActivity> controller = Robolectric.buildActivity(SkuSelectActivity.class, started(detail, SkuSelectActivity.class)).setup();
        try {
            TextView amount = controller.get().findViewById(R.id.amount_edittext);
            amount.setText("");
            controller.get().findViewById(R.id.amount_add).performClick();
            // A cleared amount counts as zero, so one add gives 1.
            assertEquals("1", amount.getText().toString());
            // After recreation the title must still name the good, so the screen keeps its good
            // across being recreated.
            SkuSelectActivity sku = controller.recreate().get();
            assertEquals("黄铜台灯", ((TextView) sku.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theShareDialogStillSharesTheGoodAfterARotation() {
        // Built directly rather than with launch so the test can recreate the page as a rotation
        // would.
        ActivityController<ShopGoodDetailActivity> controller = Robolectric.buildActivity(ShopGoodDetailActivity.class,
                new Intent(app(), ShopGoodDetailActivity.class).putExtra("good_id", "1")).setup();
        try {
            ShopGoodDetailActivity detail = controller.get();
            idleUntil(() -> detail.findViewById(R.id.bottom_actionbar).getVisibility() == View.VISIBLE, 5000);
            detail.findViewById(R.id.share_layout).performClick();
            // The share button opens a popup window; tapping its WeChat-friends button brings up
            // the share confirm dialog.
            org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_to_weixinfriends).performClick();
            ShadowLooper.idleMainLooper();
            // Recreating the activity restores the dialog fragment from its arguments, so it must
            // still know the good and the platform.
            ShopGoodDetailActivity rotated = controller.recreate().get();
            ShadowLooper.idleMainLooper();
            // The dialog is found by its fragment tag in the recreated activity's support fragment
            // manager.
            android.app.AlertDialog dialog = (android.app.AlertDialog) ((android.support.v4.app.DialogFragment) rotated.getSupportFragmentManager()
                    .findFragmentByTag("custom_loading_fragment")).getDialog();
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The no_wechat toast shows that the share ran after the rotation and its result still
            // reached a handler.
            assertEquals(app().getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds a cart line with only an id, a SKU, an amount and a price fixed at "0".
     */
    private static CartItem item(String cartId, String sku, int amount) {
        CartItem item = new CartItem();
        item.setId(cartId);
        item.setSkuId(sku);
        item.setAmount(amount);
        item.setPrice("0");
        return item;
    }

    @Test
    public void oldCartEditorSendsItsChangesInOneBatch() {
        // The server cart is seeded and then looked up by goods_id 3 and 6 to check the saved
        // batch.
        com.alibaba.fastjson.JSONArray cart = serverCart("3 3-01 1", "6 6-01 2");
        login();
        CartItemsExtra extra = new CartItemsExtra();
        extra.setCartItems(new java.util.ArrayList<>(java.util.Arrays.asList(item("1", "3-01", 1), item("2", "6-01", 2))));
        extra.setAmountArrayList(new java.util.ArrayList<>(java.util.Arrays.asList(50, 40)));
        CartEditActivity edit = launch(CartEditActivity.class, new Intent(app(), CartEditActivity.class).putExtra("cart_items", extra));
        android.widget.ListView rows = edit.findViewById(R.id.cart_listview);
        // Plus on the first row raises 1 to 2, and delete on the second row drops that line.
        rows.getChildAt(0).findViewById(R.id.plus_iv).performClick();
        rows.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        // The right title button sends both changes; the editor finishes with result code 1 once
        // they are answered.
        edit.findViewById(R.id.text_right_title).performClick();
        idleUntil(edit::isFinishing, 3000);
        assertEquals(1, org.robolectric.Shadows.shadowOf(edit).getResultCode());
        assertEquals(2, server.store.find(cart, "goods_id", "3").getIntValue("amount"));
        // Afterwards the goods 3 line holds 2 and no goods 6 line is left.
        assertEquals(null, server.store.find(cart, "goods_id", "6"));
    }
}
