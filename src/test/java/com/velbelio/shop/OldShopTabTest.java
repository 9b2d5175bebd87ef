/*
 * ShopIndexFragment is added by hand to the main menu fragment's child fragment manager, and its
 * ViewPager pages are then selected and found by their FragmentPagerAdapter tags. frame idles the
 * main looper for 100 ms so that page switches, layouts and server answers posted to it can run.
 * The tests click views inside rows built by the adapter and check which screen starts and with
 * which extras. The gift page is tapped once before login() and once after, to show that the
 * reminder first sends the user to log in.
 */
package com.velbelio.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.GiftRemindActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.ShopZoneActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.fragment.ShopIndexFragment;
import com.velbelio.fragment.ShopMainFragment;
import com.velbelio.fragment.ShopPresentFragment;
import com.velbelio.fragment.ShopTopicFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older shop tab that nothing opens any more (ShopIndexFragment and its pages), shown where the older
 * MenuFragment showed it: as its child in MainActivity.
 */
public class OldShopTabTest extends AppTestBase {
    private ShopIndexFragment index;
    private ViewPager pager;

    @Before
    public void showTheOldShopTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        index = new ShopIndexFragment();
        // commitNow makes the fragment create its view at once, so the pager can be read on the
        // next line.
        main.getMenuFragment().getChildFragmentManager().beginTransaction().add(R.id.base_layout_mainContent, index, "shop_index").commitNow();
        pager = index.getView().findViewById(R.id.pager);
        frame();
    }

    private static void frame() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * A page's fragment exists only after the pager has moved to it and a frame has run; type.cast
     * throws ClassCastException if that position holds another fragment type.
     */
    private <T> T page(int position, Class<T> type) {
        pager.setCurrentItem(position);
        frame();
        return type.cast(index.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position));
    }

    /**
     * Clicks the view, then takes the next intent the shadow application recorded and asserts its
     * class; the intent is returned so that its extras can be checked.
     */
    private static Intent opened(Class<?> screen, View tapped) {
        tapped.performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theOldHomePageShowsItsRowsPageByPageAndOpensTheirTargets() {
        // The pager opens on position 2, the home page.
        assertEquals(2, pager.getCurrentItem());
        ShopMainFragment home = page(2, ShopMainFragment.class);
        ListView rows = (ListView) find(home.getView(), v -> v instanceof ListView);
        // Footers are subtracted so only data rows count: 4 come from the first page, and loading
        // more brings the total to 6.
        idleUntil(() -> rows.getCount() - rows.getFooterViewsCount() == 4, 5000);
        assertEquals(4, rows.getCount() - rows.getFooterViewsCount());
        // The rows grow as their images arrive, so the scroll to the end is made again until one rests on the footer
        idleUntil(() -> {
            // Position 3 is the last of the first four rows, and 0 is SCROLL_STATE_IDLE, delivered
            // by hand so the list loads its next page.
            rows.setSelection(3);
            frame();
            ((com.velbelio.widget.LoadMoreListView) rows).onScrollStateChanged(rows, 0);
            return rows.getCount() - rows.getFooterViewsCount() == 6;
        }, 5000);
        assertEquals(6, rows.getCount() - rows.getFooterViewsCount());

        // Row 2's single image opens good 3, row 3's first image opens zone 1, and row 1's fl0
        // leads to login because no one is logged in.
        assertEquals("3", opened(ShopNewGoodDetailActivity.class, rows.getAdapter().getView(2, null, rows).findViewById(R.id.one_iv)).getStringExtra("good_id"));
        assertEquals("1", opened(ShopZoneActivity.class, rows.getAdapter().getView(3, null, rows).findViewById(R.id.two_1_iv)).getStringExtra("list_id"));
        opened(MobileLoginActivity.class, rows.getAdapter().getView(1, null, rows).findViewById(R.id.fl0));
    }

    @Test
    public void theTopicAndGiftPagesOpenATopicAndAGiftList() {
        ShopTopicFragment topics = page(3, ShopTopicFragment.class);
        ListView list = (ListView) find(topics.getView(), v -> v instanceof ListView);
        idleUntil(() -> rowTexts(list).size() == 3, 5000);
        assertEquals(Arrays.asList("春日焕新：给家换一盏灯", "厨房里的慢生活", "香气的记忆"), rowTexts(list));
        // Clicking position 1 opens the second topic, with taid "2" and a URL ending in its topic
        // path.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent topic = shadowOf(app()).getNextStartedActivity();
        assertEquals(TopicWebPageActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("taid"));
        assertTrue(topic.getStringExtra("target_url").endsWith("/page/topic/2"));

        ShopPresentFragment gifts = page(4, ShopPresentFragment.class);
        // Both columns fit the screen's width, and the reminder below the tiles is reached by scrolling
        View right = gifts.getView().findViewById(R.id.present_2_iv), remind = gifts.getView().findViewById(R.id.set_gift_remind);
        // The right column's edge must lie within the page's width; the page is then scrolled
        // until the bottom of the reminder falls inside the visible height.
        assertTrue(right.getRight() + " of " + gifts.getView().getWidth(), right.getRight() <= gifts.getView().getWidth());
        ((ScrollView) gifts.getView()).scrollTo(0, remind.getBottom());
        frame();
        assertTrue(remind.getBottom() - gifts.getView().getScrollY() <= gifts.getView().getHeight());
        // Logged out, the reminder opens login; after login() the same view opens
        // GiftRemindActivity.
        opened(MobileLoginActivity.class, remind);
        login();
        opened(GiftRemindActivity.class, remind);
        assertEquals("2", opened(ShopNewListActivity.class, gifts.getView().findViewById(R.id.present_2_iv)).getStringExtra("list_id"));
        // The intent from the seventh tile is launched, so the gift list it names is shown loading
        // its goods.
        ListView giftList = launch(ShopNewListActivity.class, opened(ShopNewListActivity.class, gifts.getView().findViewById(R.id.present_7_iv))).findViewById(R.id.loadmore_lv);
        idleUntil(() -> rowTexts(giftList).contains("帆布托特包"), 5000);
        assertTrue(rowTexts(giftList).toString(), rowTexts(giftList).contains("帆布托特包"));
    }
}
