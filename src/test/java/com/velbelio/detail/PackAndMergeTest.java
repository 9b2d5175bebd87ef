/*
 * Checks gift packing from the cart tab for a logged-in user, where the packing goes straight to
 * the server cart, and for a guest, where it is kept in the local cart until login merges that
 * cart into the server's. packFirstUnit does the packing screen's round trip for either case.
 */
package com.velbelio.detail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.PackActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackAndMergeTest extends ShopTestBase {

    /** Opens the gift packing of the cart row, checks its first unit with a note and submits, then hands the result back to the cart. */
    private static void packFirstUnit(MainActivity main, String goodsName, String note) {
        CartTest.row(main, goodsName).findViewById(R.id.gift_rl).performClick();
        // The packing screen is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackActivity.class.getName(), forResult.intent.getComponent().getClassName());
        PackActivity pack = launch(PackActivity.class, forResult.intent);
        ListView units = pack.findViewById(R.id.pack_lv);
        // One row per unit plus the footer: the cart line must hold 2 units.
        assertEquals(2 + units.getFooterViewsCount(), units.getChildCount());
        units.getChildAt(0).findViewById(R.id.pack_select_iv).performClick();
        // A short idle lets the check take effect before the note is typed.
        idleUntil(() -> false, 50);
        ((EditText) units.getChildAt(0).findViewById(R.id.pay_note_et)).setText(note);
        pack.findViewById(R.id.text_right).performClick();
        idleUntil(pack::isFinishing, 3000);
        assertEquals(Activity.RESULT_OK, shadowOf(pack).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so the cart
        // receives it here by hand.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void giftPackOfALoggedInCartGoesToTheServer() {
        JSONArray cart = serverCart("3 3-01 2");
        login();
        MainActivity main = CartTest.cartTab();
        idleUntil(() -> CartTest.row(main, "陶瓷马克杯") != null, 5000);
        packFirstUnit(main, "陶瓷马克杯", "生日快乐");
        JSONObject line = server.store.find(cart, "goods_id", "3");
        assertEquals(1, line.getIntValue("pack_num"));
        assertEquals("生日快乐", line.getString("pay_note"));
        assertEquals("1", line.getString("wrapper_id"));
        TextView packs = CartTest.row(main, "陶瓷马克杯").findViewById(R.id.pack_amount_tv);
        idleUntil(() -> "×1".contentEquals(packs.getText()), 3000);
        assertEquals("×1", packs.getText().toString());
        // 2 units of good 3 at ￥69.00 each plus one ￥15.00 pack: 138 + 15 = 153.
        idleUntil(() -> "￥153.00".contentEquals(((TextView) main.findViewById(R.id.pay_fee_tv)).getText()), 3000);
        assertEquals("￥153.00", ((TextView) main.findViewById(R.id.pay_fee_tv)).getText().toString());
    }

    @Test
    public void guestGiftPackIsKeptLocallyAndTheGuestCartMergesOnLogin() {
        CartGood line = new CartGood();
        line.setGoodsId("3");
        line.setGoodsSkuSn("3-01");
        line.setAmount("2");
        line.setIsCheck("1");
        line.setPackNum("0");
        // The guest cart is stored locally and holds the same good as the logged-in test, 2 units,
        // with no packs.
        AppUtils.saveCartList(java.util.Collections.singletonList(line));
        // The seed user's server cart already has one line for good 1, which is kept alongside the
        // merged line.
        JSONArray cart = serverCart("1 1-01 1");
        MainActivity main = CartTest.cartTab();
        idleUntil(() -> CartTest.row(main, "陶瓷马克杯") != null, 5000);
        packFirstUnit(main, "陶瓷马克杯", "新婚快乐");
        idleUntil(() -> false, 200);
        List<CartGood> local = AppUtils.loadCartList();
        assertEquals("1", local.get(0).getPackNum());

        login();
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
        // An emptied local cart marks the merge as done; the server line then carries the guest's
        // 2 units and 1 pack, and the cart has two lines.
        idleUntil(() -> AppUtils.loadCartList().isEmpty(), 5000);
        JSONObject merged = server.store.find(cart, "goods_id", "3");
        assertEquals(2, merged.getIntValue("amount"));
        assertEquals(1, merged.getIntValue("pack_num"));
        assertEquals(2, cart.size());
        assertTrue(AppUtils.loadCartList().isEmpty());
        main.findViewById(R.id.cart_menuitem).performClick();
        // Back on the cart tab, the server's own line for good 1 is listed too.
        idleUntil(() -> CartTest.row(main, "黄铜台灯") != null, 3000);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Lumen Works黄铜台灯"));
    }
}
