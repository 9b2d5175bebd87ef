/*
 * Drives the new shop detail page against the test server: what it shows, the screens its buttons
 * open, and the flows that need login (claiming a red envelope, liking a good), plus the
 * flash-sale countdown, gallery and video, the evaluations list and a deep link. openDetail is the
 * shared entry: it starts the page as a goods cell would and waits until the cart button is wired,
 * which the tests treat as the page having loaded. Tests that change shared state, the store or
 * static fields, put it back in finally blocks or reset it before use.
 */
package com.velbelio.detail;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.velbelio.R;
import com.velbelio.activity.BrandGoodsActivity;
import com.velbelio.activity.CartActivity;
import com.velbelio.activity.FeedbackActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.SkuActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;

import cn.jzvd.Jzvd;

import com.velbelio.activity.EvaluateListActivity;
import com.velbelio.activity.ImageBrowserActivity;
import com.velbelio.widget.LoadMoreListView;
import com.velbelio.widget.MyGallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodDetailTest extends ShopTestBase {

    /** Opens a shop good's detail as a goods cell does, and waits for the detail to load. */
    static ShopNewGoodDetailActivity openDetail(String goodsId) {
        android.app.Activity host = host();
        AppUtils.startGoodDetail(host, goodsId, "velbelio", "");
        // The cast fails at once if the host started some other screen.
        ShopNewGoodDetailActivity detail = (ShopNewGoodDetailActivity) follow(host);
        View intoCart = detail.findViewById(R.id.into_cart);
        // The cart button's click listener is the load signal, here and in the deep-link test; up
        // to 5 seconds are allowed.
        idleUntil(intoCart::hasOnClickListeners, 5000);
        return detail;
    }

    private static List<String> shown(android.app.Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void detailShowsTheGoodAndOpensItsScreens() {
        // Two lines of 2 and 1 units: the cart badge checked below must read their sum, 3, not the
        // line count 2.
        serverCart("3 3-01 2", "6 6-01 1");
        login();
        ShopNewGoodDetailActivity detail = openDetail("3");
        List<String> shown = shown(detail);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("陶瓷马克杯", "￥69.00", "￥89.00", "Kiln & Co", "满减", "用户评价")));
        // The expected expiry is the date part of red envelope 9001's use_end_time, everything
        // before its first space.
        String validTo = server.store.find(seedUser().getJSONArray("red_envelopes"), "bonus_id", "9001").getString("use_end_time").split(" ")[0];
        assertTrue(shown.toString(), shown.contains("截止日期：" + validTo));
        android.widget.TextView badge = detail.findViewById(R.id.cart_count_tv);
        idleUntil(() -> "3".contentEquals(badge.getText()), 3000);
        assertEquals("3", badge.getText().toString());
        // The recommendations come after the rest of the list, so each poll scrolls to the end
        // again before looking for their heading.
        idleUntil(() -> {
            scrollToEnd((ListView) detail.findViewById(R.id.content_lv));
            return shown(detail).contains("猜你喜欢");
        }, 3000);
        assertTrue(shown(detail).contains("玻璃冷水壶"));

        detail.findViewById(R.id.into_cart).performClick();
        // The cart button and the buy button open the same SKU screen and differ only in buy_type,
        // 1 and 2.
        assertEquals(1, started(detail, SkuActivity.class).getIntExtra("buy_type", -1));
        detail.findViewById(R.id.buy_directly).performClick();
        assertEquals(2, started(detail, SkuActivity.class).getIntExtra("buy_type", -1));
        detail.findViewById(R.id.brand_rl).performClick();
        started(detail, BrandGoodsActivity.class);
        detail.findViewById(R.id.cart_rl).performClick();
        started(detail, CartActivity.class);
        detail.findViewById(R.id.custom_service_fl).performClick();
        // The customer-service button opens a popup rather than a screen; its feedback row is what
        // starts the feedback screen.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.feedback_cs_rl).performClick();
        started(detail, FeedbackActivity.class);
        detail.findViewById(R.id.share_iv).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_to_sinaweibo).isShown());
    }

    @Test
    public void claimingARedEnvelopeAsksLoginFirstThenKeepsIt() {
        // Dropping envelope 4 from the seed user's held list makes it claimable, so the page shows
        // a claim button for it.
        JSONArray held = seedUser().getJSONArray("red_envelopes");
        held.removeIf(b -> "4".equals(((com.alibaba.fastjson.JSONObject) b).getString("red_envelope_id")));
        ShopNewGoodDetailActivity detail = openDetail("3");
        View claim = claimButton(detail);
        claim.performClick();
        started(detail, MobileLoginActivity.class);

        login();
        // The login broadcast makes the page reload; a claim button that is a new view object
        // shows the envelope list was rebuilt for the logged-in user.
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.login"));
        idleUntil(() -> claimButton(detail) != claim, 3000);
        claimButton(detail).performClick();
        // Once claimed, the envelope no longer offers a claim; the server adds it to the same held
        // array read here, whose JSON is the failure message.
        idleUntil(() -> claimButton(detail) == null, 3000);
        assertNotNull(com.alibaba.fastjson.JSONArray.toJSONString(held), server.store.find(held, "red_envelope_id", "4"));
        assertTrue(shown(detail).contains("可用商品"));
    }

    /**
     * Returns the first envelope row's action text that shows the claim label, or null when no row
     * offers a claim.
     */
    private static View claimButton(ShopNewGoodDetailActivity detail) {
        android.view.ViewGroup list = detail.findViewById(R.id.red_envelope_ll);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView button = list.getChildAt(i).findViewById(R.id.get_or_goods_tv);
            if ("立即领取".contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void aSelfSoldGoodSentWithoutLabelsShowsItsWholeDetail() {
        // The store is edited under its own lock, like every store edit in these tests, so the
        // change cannot interleave with a request the server is handling.
        synchronized (server.store) {
            server.store.find("goods", "goods_id", "3").remove("promotion_label_list");
        }
        ShopNewGoodDetailActivity detail = openDetail("3");
        // Without the label list the page must still build through to the evaluations section.
        assertTrue(shown(detail).contains("用户评价"));
    }

    @Test
    public void likeAsksLoginFirstThenTogglesTheFavourite() {
        ShopNewGoodDetailActivity detail = openDetail("5");
        View love = detail.findViewById(R.id.item_detail_love);
        love.performClick();
        started(detail, MobileLoginActivity.class);

        // The page opened while logged out is not reused; it is opened afresh so it loads as the
        // seed user.
        login();
        detail = openDetail("5");
        android.widget.TextView count = detail.findViewById(R.id.item_detail_likedCount);
        assertEquals("0", count.getText().toString());
        detail.findViewById(R.id.item_detail_love).performClick();
        idleUntil(() -> server.store.find("favorites", "goods_id", "5") != null, 3000);
        assertEquals("1001", server.store.find("favorites", "goods_id", "5").getString("user_id"));
        // The like count moves by one each way, 0 to 1 and back, matching the favourites row for
        // user 1001 that appears and disappears.
        assertEquals("1", count.getText().toString());

        detail.findViewById(R.id.item_detail_love).performClick();
        idleUntil(() -> server.store.find("favorites", "goods_id", "5") == null, 3000);
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void flashSaleCountsDownAndHidesAtItsEnd() {
        ShopNewGoodDetailActivity detail = openDetail("9");
        View bar = detail.findViewById(R.id.second_price_ll);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("剩余", ((android.widget.TextView) detail.findViewById(R.id.second_tip_tv)).getText().toString());
        // Idling the main looper advances the clock and runs the countdown. After 1 second the
        // hour field reads 04, so the seeded end is 4 to 5 hours off; idling 5 more hours passes
        // it and the bar is hidden.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("04", ((android.widget.TextView) detail.findViewById(R.id.remain_hour_tv)).getText().toString());

        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.HOURS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void galleryOpensTheImageBrowserAndTheVideoAsksOffWifi() {
        // The flag is static and outlives other tests, so it is cleared for the non-Wi-Fi prompt
        // to show.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
        ShopNewGoodDetailActivity detail = openDetail("9");
        MyGallery gallery = detail.findViewById(R.id.item_detail_gallery);
        // Gallery position 1 is the second image; the browser's counter is one-based, giving 2/2
        // for a two-image gallery.
        gallery.performItemClick(null, 1, 1);
        ImageBrowserActivity browser = launch(ImageBrowserActivity.class, started(detail, ImageBrowserActivity.class));
        assertEquals("2/2", ((android.widget.TextView) browser.findViewById(R.id.aib_tv_page_number)).getText().toString());

        gallery.findViewById(R.id.start_videoplay_rl).performClick();
        android.app.AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.tips_not_wifi), shadowOf(wifi).getMessage().toString());
        // Accepting the prompt sets the shared flag and swaps the gallery for the video view.
        wifi.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Jzvd.WIFI_TIP_DIALOG_SHOWED);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.jz_video_view).getVisibility());
        assertEquals(View.GONE, gallery.getVisibility());

        try {
            detail.findViewById(R.id.quit_video_tv).performClick();
        } finally {
            // Clearing the player manager's first-floor player in finally keeps a failed quit from
            // leaving a player behind for later tests.
            cn.jzvd.JzvdMgr.setFirstFloor(null);
        }
        assertEquals(View.GONE, detail.findViewById(R.id.jz_video_view).getVisibility());
        assertEquals(View.VISIBLE, gallery.getVisibility());
    }

    @Test
    public void anImageThatFailsToLoadLeavesNoLoadingViewInTheBrowser() {
        // The image's URL cannot be fetched; the browser must hide its loading view once the load
        // fails, within 5 seconds.
        ImageBrowserActivity browser = launch(ImageBrowserActivity.class,
                ImageBrowserActivity.createIntent(host(), 0, java.util.Arrays.asList("http://127.0.0.1:1/broken.png")));
        View loading = browser.findViewById(R.id.aibpi_rl_loading_view);
        idleUntil(() -> loading.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void evaluationsListPagesThroughTheGoodsEvaluations() {
        JSONArray all = server.store.list("goods_evaluations");
        List<Object> added = new java.util.ArrayList<>();
        // Twelve evaluations for good 6, each a minute older than the one before, so label 1 is
        // the newest and label 12 the oldest.
        for (int i = 0; i < 12; i++) {
            com.alibaba.fastjson.JSONObject e = com.alibaba.fastjson.JSON.parseObject("{\"goods_id\": \"6\", \"user_id\": \"1002\", \"goods_score\": \"60\", \"tags\": [], \"imgs\": [\"/img/e6.png\"]}");
            e.put("content", "第" + (i + 1) + "条评价");
            e.put("add_time", server.store.time(System.currentTimeMillis() - i * 60000L));
            added.add(e);
        }
        synchronized (server.store) {
            all.addAll(added);
        }
        try {
            ShopNewGoodDetailActivity detail = openDetail("6");
            detail.findViewById(R.id.evaluate_ll).performClick();
            EvaluateListActivity list = launch(EvaluateListActivity.class, started(detail, EvaluateListActivity.class));
            LoadMoreListView rows = list.findViewById(R.id.loadmore_lv);
            idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 10, 3000);
            assertTrue(texts(list.getWindow().getDecorView()).contains("第1条评价"));
            // The footer wraps the adapter, so the wrapped adapter's count is the row count: the
            // first page holds 10 of the 12.
            assertEquals(10, ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());

            scrollToEnd(rows);
            // The idle scroll state is reported by hand to start the load of the next page, which
            // must bring the remaining 2 rows.
            rows.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idleUntil(() -> ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 12, 3000);
            assertEquals(12, ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
            scrollToEnd(rows);
            assertTrue(texts(list.getWindow().getDecorView()).contains("第12条评价"));

            // The last data row sits just above the footer; its first image opens the image
            // browser.
            rows.getChildAt(rows.getChildCount() - 1 - rows.getFooterViewsCount()).findViewById(R.id.evaluate_iv0).performClick();
            started(list, ImageBrowserActivity.class);
        } finally {
            synchronized (server.store) {
                all.removeAll(added);
            }
        }
    }

    @Test
    public void deepLinkOpensTheDetailAndKeepsTheCampaignCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("iliangcang://app/goodsDetail?goodsId=4&page_code=p9&active_code=spring"));
        try {
            // The link goes through the permission screen, which routes it on to the detail page
            // for good 4.
            android.app.Activity router = launch(com.velbelio.easypermissions.PermissionApplyActivity.class, link);
            ShopNewGoodDetailActivity detail = (ShopNewGoodDetailActivity) follow(router);
            View intoCart = detail.findViewById(R.id.into_cart);
            idleUntil(intoCart::hasOnClickListeners, 5000);
            assertTrue(shown(detail).contains("手工皂礼盒"));
            assertEquals("spring", com.velbelio.webUtil.NetWebManager.activeCode);
        } finally {
            // activeCode is static, so it is reset here whether or not the checks pass.
            com.velbelio.webUtil.NetWebManager.activeCode = "";
        }
    }
}
