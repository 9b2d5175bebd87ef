/*
 * Covers the lottery screen: drawing, scratching the card, and the prize screen where a shipping
 * address is attached. It also covers a losing draw and a refused second draw. Before each test,
 * the user's draws for lottery 12 are removed, an address is ensured, and the cached lottery JSON
 * is cleared and reloaded. Assertions read both the UI text and the lottery's lucks array in the
 * server store; the screen's requests change that array in place, so objects taken from it reflect
 * later saves.
 */
package com.velbelio.lottery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.activity.LotteryActivity;
import com.velbelio.activity.LotteryGoodActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.model.AddressModel;
import com.velbelio.webUtil.AdLotteryManager;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LotteryTest extends LoggedInTestBase {
    private JSONObject lottery;

    @Before
    public void notDrawnYet() {
        lottery = server.store.find("lotteries", "id", 12);
        // Removes every luck entry of this user, so the screen does not refuse the draw as already
        // taken.
        lottery.getJSONArray("lucks").removeIf(l -> USER_ID.equals(((JSONObject) l).getString("user_id")));
        // the user needs a shipping address on the server (user/myselfAddress adds them; seeded on the address branch)
        if (Store.find(server.store.list("addresses"), "user_id", USER_ID) == null) {
            server.store.list("addresses").add(JSON.parseObject("{\"address_id\": \"501\", \"user_id\": \"1001\", \"consignee\": \"张三\", \"mobile\": \"13800000000\","
                    + " \"province\": \"上海市\", \"city\": \"上海市\", \"district\": \"徐汇区\", \"address\": \"漕溪北路 100 号\", \"is_default\": \"1\"}"));
        }
        // Clearing the cache first means the wait below ends only once this reload has stored
        // fresh JSON, not on data left by an earlier test.
        GlobalSettings.getInstance().putString("global_lottery_now_json", "");
        AdLotteryManager.getInstance().loadAdvertisementAndLottery();
        idleUntil(() -> !GlobalSettings.getInstance().getString("global_lottery_now_json", "").isEmpty(), 10000);
    }

    @Test
    public void drawScratchAndGiveTheShippingAddress() {
        LotteryActivity activity = launch(LotteryActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        // Waits for both the participant list, shown with a masked phone, and the rule text, since
        // they fill in separately.
        idleUntil(() -> texts(root).contains("137****4444") && ((TextView) activity.findViewById(R.id.rule_detail_tv)).length() > 0, 10000);
        assertTrue(texts(root).containsAll(Arrays.asList("本期礼物", "黄铜台灯", "¥699.00", "已有2人参与", "羊毛盖毯", "阿紫", "铸铁炖锅")));

        activity.findViewById(R.id.view_for_click).performClick();
        View card = activity.findViewById(R.id.guaguaka);
        // The card must be visible and laid out, because scratch sweeps across its width and
        // height.
        idleUntil(() -> card.getVisibility() == View.VISIBLE && card.getHeight() > 0, 10000);
        // Two draws are seeded, so the user's new draw is appended at index 2 and records
        // lottery_type 1.
        JSONObject luck = lottery.getJSONArray("lucks").getJSONObject(2);
        assertEquals(USER_ID + "/1", luck.getString("user_id") + "/" + luck.get("lottery_type"));
        scratch(card);
        assertEquals(View.GONE, card.getVisibility());

        activity.findViewById(R.id.real_prize_iv).performClick();
        ShadowActivity.IntentForResult toGood = shadowOf(activity).getNextStartedActivityForResult();
        // The prize screen is launched from the captured intent; its result back to the lottery
        // screen is not checked here.
        LotteryGoodActivity good = launch(LotteryGoodActivity.class, toGood.intent);
        assertTrue(texts(good.getWindow().getDecorView()).contains("黄铜台灯"));
        good.findViewById(R.id.no_address_rl).performClick();
        Intent toAddresses = shadowOf(good).getNextStartedActivityForResult().intent;
        assertEquals(AddressManageActivity.class.getName(), toAddresses.getComponent().getClassName());
        JSONObject address = Store.find(server.store.list("addresses"), "user_id", USER_ID);
        // Answers the address picker as it would answer with the user's stored address, converted
        // to the model it returns.
        shadowOf(good).receiveResult(toAddresses, Activity.RESULT_OK, new Intent().putExtra("AddressModel", address.toJavaObject(AddressModel.class)));
        assertTrue(texts(good.getWindow().getDecorView()).contains(address.getString("consignee")));

        good.findViewById(R.id.save_address_tv).performClick();
        idleUntil(good::isFinishing, 10000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The same luck object in the store now carries the chosen address.
        assertEquals(address.get("address_id"), luck.getJSONObject("address_info").get("address_id"));
    }

    @Test
    public void aLosingCardShowsItsMessageOnceScratched() {
        for (String other : new String[]{"2004", "2005"}) { // two more draws before, so this one wins nothing
            // Clones the first luck, so changing user_id leaves the original entry intact.
            JSONObject luck = (JSONObject) lottery.getJSONArray("lucks").getJSONObject(0).clone();
            luck.put("user_id", other);
            lottery.getJSONArray("lucks").add(luck);
        }
        LotteryActivity activity = launch(LotteryActivity.class, new Intent());
        // Rule text appearing marks the screen's load as done before the draw.
        idleUntil(() -> ((TextView) activity.findViewById(R.id.rule_detail_tv)).length() > 0, 10000);
        activity.findViewById(R.id.view_for_click).performClick();
        View card = activity.findViewById(R.id.guaguaka);
        idleUntil(() -> card.getVisibility() == View.VISIBLE && card.getHeight() > 0, 10000);
        scratch(card);
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("很遗憾，没有刮中，下周再来"));
    }

    @Test
    public void alreadyDrawnIsRefusedAndTheStoredPrizeShownAfterReload() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("lottery_id", "12");
        params.put("goodluck", "1");
        List<ApiResponse> drawn = new ArrayList<>();
        // Draws once through the API, outside the screen, so the user already holds a luck when
        // the screen loads.
        NetWebManager.getInstance().request("lotteryandadvertisement/getLuck", params, true, drawn::add);
        idleUntil(() -> !drawn.isEmpty(), 10000);
        LotteryActivity activity = launch(LotteryActivity.class, new Intent());
        View draw = activity.findViewById(R.id.view_for_click), prize = activity.findViewById(R.id.real_prize_iv);

        draw.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("你已参与过本期抽奖", ShadowToast.getTextOfLatestToast());
        // A refused draw leaves the draw button in place.
        assertEquals(View.VISIBLE, draw.getVisibility());

        // The login broadcast makes the screen reload. It then finds the stored luck and swaps the
        // draw button for the prize.
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
        idleUntil(() -> prize.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, draw.getVisibility());
        prize.performClick();
        assertEquals(LotteryGoodActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Wipes the card like a finger. It sends a down at the top-left, then for every row 10 px
     * apart, from 0 to the height, a move to the left edge and a move to the right edge, and
     * finally an up at the bottom-right. For a height of 95 the rows are y = 0, 10, ..., 90, which
     * gives 20 moves. All events share one timestamp.
     */
    private static void scratch(View card) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= card.getHeight(); y += 10) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
    }
}
