/*
 * Covers the user's own envelope list, MyBonusListActivity, and the screens it opens: exchange by
 * code, the rules page, the goods each envelope applies to, and the expired list. shown and held
 * are shared with the other bonus tests. shown repopulates a list until a text appears and then
 * returns all its texts; held counts the user's server-side copies of one envelope. exchange
 * clears toasts before submitting, so a toast read afterwards belongs to that code.
 */
package com.velbelio.bonus;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.BonusRulesActivity;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.activity.RedAvailableShopGoodActivity;
import com.velbelio.address.UserTestBase;
import com.velbelio.fragment.RedAvailableShopGoodFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBonusTest extends UserTestBase {

    static List<String> shown(ListView list, String text) {
        idleUntil(() -> {
            shadowOf(list).populateItems();
            return texts(list).contains(text);
        }, 10000);
        // Every text is returned once the wanted one shows, so callers can also assert what is
        // absent.
        return texts(list);
    }

    static long held(String redEnvelopeId) {
        JSONArray held = serverUser().getJSONArray("red_envelopes");
        // Copies are counted rather than presence tested, so a claim that adds the envelope twice
        // shows as 2.
        return held.stream().filter(b -> redEnvelopeId.equals(((JSONObject) b).getString("red_envelope_id"))).count();
    }

    private static MyBonusListActivity current() {
        return launch(MyBonusListActivity.class, MyBonusListActivity.createIntent(app(), "0", null, false));
    }

    private static void exchange(Activity screen, String code) {
        // The reset comes first, so a toast from an earlier exchange cannot satisfy the caller's
        // wait.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.coupon_code_et)).setText(code);
        screen.findViewById(R.id.coupon_code_tv).performClick();
    }

    @Test
    public void currentEnvelopesExchangeRulesAndGoods() {
        // This is a copy of the second held envelope, given a new bonus_id and pointed at envelope
        // "6". It is added before login, so the first list load already includes it.
        JSONObject anyGood = serverUser().getJSONArray("red_envelopes").getJSONObject(1).clone();
        anyGood.put("bonus_id", "9004");
        anyGood.put("red_envelope_id", "6");
        serverUser().getJSONArray("red_envelopes").add(anyGood);
        login();
        MyBonusListActivity bonus = (MyBonusListActivity) fromSelfTab(R.id.my_bonus_rl);
        ListView list = bonus.findViewById(R.id.bonus_listview);
        List<String> shown = shown(list, "家居专享");
        assertTrue(shown.contains("新人红包"));
        // The exchange envelope stays absent until a code is redeemed below.
        assertFalse(shown.contains("兑换红包"));

        exchange(bonus, "VELBELIO30");
        assertTrue(shown(list, "兑换红包").contains("满300元可用"));
        // The code adds exactly one copy of envelope "5".
        assertEquals(1, held("5"));

        bonus.findViewById(R.id.bonus_right_title).performClick();
        BonusRulesActivity rules = launch(BonusRulesActivity.class, shadowOf(bonus).getNextStartedActivity());
        TextView rule = rules.findViewById(R.id.rules_tv);
        // The rules text arrives after a load, so the wait ends at the first non-empty text; only
        // its opening is compared.
        idleUntil(() -> rule.length() > 0, 10000);
        assertTrue(rule.getText().toString().startsWith("1. 红包须在有效期内使用，过期作废；\n2. "));

        row(list, "家居专享").findViewById(R.id.available_good_list_tv).performClick();
        Intent next = shadowOf(bonus).getNextStartedActivity();
        // The 家居专享 envelope uses list "2". Its goods include 黄铜台灯 and 羊毛盖毯 but not 陶瓷马克杯, which
        // only the 好物专享 list below shows.
        assertEquals("2", next.getStringExtra("list_id"));
        RedAvailableShopGoodActivity goods = launch(RedAvailableShopGoodActivity.class, next);
        ListView goodsList = goods.findViewById(R.id.loadmore_lv);
        List<String> goodsShown = shown(goodsList, "橡木收纳盒");
        assertTrue(goodsShown.contains("黄铜台灯"));
        assertTrue(goodsShown.contains("羊毛盖毯"));
        assertFalse(goodsShown.contains("陶瓷马克杯"));

        row(list, "好物专享").findViewById(R.id.available_good_list_tv).performClick();
        goods = launch(RedAvailableShopGoodActivity.class, shadowOf(bonus).getNextStartedActivity());
        assertTrue(shown(goods.findViewById(R.id.loadmore_lv), "陶瓷马克杯").contains("黄铜台灯"));
    }

    @Test
    public void availableGoodsShowOnceForTheirEnvelopeAfterRecreation() {
        // The screen is built with a controller rather than launched, so the test can recreate it
        // as a configuration change would.
        ActivityController<RedAvailableShopGoodActivity> controller = Robolectric.buildActivity(RedAvailableShopGoodActivity.class,
                new Intent(app(), RedAvailableShopGoodActivity.class).putExtra("list_id", "2")).setup();
        try {
            shown(controller.get().findViewById(R.id.loadmore_lv), "橡木收纳盒");
            RedAvailableShopGoodActivity goods = controller.recreate().get();
            List<String> shown = shown(goods.findViewById(R.id.loadmore_lv), "橡木收纳盒");
            assertTrue(shown.contains("橡木收纳盒"));
            assertFalse(shown.contains("陶瓷马克杯"));
            // Recreation must leave a single goods fragment, and the list must still be filtered
            // to list "2".
            assertEquals(1, goods.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RedAvailableShopGoodFragment).count());
        } finally {
            // The controller was built here, so the test takes it through pause, stop and destroy
            // itself.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void expiredEnvelopesOpenFromTheFooter() {
        login();
        MyBonusListActivity bonus = current();
        ListView list = bonus.findViewById(R.id.bonus_listview);
        shown(list, "家居专享");
        // The link to expired envelopes sits in a footer row, which is found by its text like any
        // other row.
        row(list, "查看过期红包").findViewById(R.id.expire_bonus_tv).performClick();
        MyBonusListActivity expired = launch(MyBonusListActivity.class, shadowOf(bonus).getNextStartedActivity());
        List<String> shown = shown(expired.findViewById(R.id.bonus_listview), "已过期");
        assertTrue(shown.contains("新人红包"));
        assertFalse(shown.contains("家居专享"));
    }

    @Test
    public void aCodeExchangesOnceAndAWrongCodeNever() {
        login();
        MyBonusListActivity bonus = current();
        ListView list = bonus.findViewById(R.id.bonus_listview);
        shown(list, "家居专享");
        exchange(bonus, "SPRING30");
        shown(list, "兑换红包");
        exchange(bonus, "SPRING30");
        idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("兑换码已被使用", ShadowToast.getTextOfLatestToast());
        exchange(bonus, "NOSUCHCODE");
        idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("兑换码不存在", ShadowToast.getTextOfLatestToast());
        // Neither the repeated code nor the unknown one added a copy, so one copy of envelope "5"
        // remains.
        assertEquals(1, held("5"));
    }
}
