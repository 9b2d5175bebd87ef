/*
 * Robolectric tests of the category tab in MainActivity. They cover the parent and child category
 * lists, the brand list with its paging, the screens these open, and push intents that lead to a
 * brand, a good or a category. categoryTab launches MainActivity, taps the category menu item and
 * runs the main looper for 100 ms. next takes the newest activity the application started, asserts
 * its class and returns its intent. Answers from the test server pass through the background
 * executor onto the main looper. answered waits for that executor to go quiet without running the
 * looper, so two tests can hold an answer back while they change the selection or refresh.
 * Categories and brands are also saved in LCDBManager, and the tests check those stored copies.
 */
package com.velbelio.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.BrandGoodsActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopCatCodeActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopZoneActivity;
import com.velbelio.db.LCDBManager;
import com.velbelio.fragment.BrandListFragment;
import com.velbelio.util.AppUtils;
import com.velbelio.widget.LoadMoreListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1 (ShopCategoryBrandFragment): the category tree and the brands, and the screens they open. */
public class CategoryBrandTest extends AppTestBase {

    private static MainActivity categoryTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.category_menuitem).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main;
    }

    private static Intent next(Class<?> screen) {
        // The intent comes from the application's shadow, so it finds activities started from any
        // screen, and taking it removes it from the queue.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void categoriesShowEachParentsChildrenWhichOpenTheirGoods() {
        MainActivity main = categoryTab();
        ListView parents = main.findViewById(R.id.first_category_ll);
        ListView children = main.findViewById(R.id.second_category_ll);
        idleUntil(() -> rowTexts(children).contains("灯具"), 5000);
        idleUntil(() -> false, 500); // the answers for the first category, from the stored list and from the server's, both land
        // The parent list shows four categories, and the child list includes a header row for the
        // selected parent.
        assertEquals(Arrays.asList("家居", "厨房", "个护", "配饰"), rowTexts(parents));
        assertTrue(rowTexts(children).toString(), rowTexts(children).containsAll(Arrays.asList("· 家居 ·", "灯具", "织物", "收纳")));
        assertEquals(4, LCDBManager.getInstance().getGoodCategories().size());
        // The retry text must be absent from the whole window, showing that no load ended in the
        // failure view.
        assertFalse(texts(main.getWindow().getDecorView()).contains("加载失败，点击重试"));

        // Clicking with a freshly built row view selects parent 1, whose children must replace
        // those of parent 0.
        parents.performItemClick(parents.getAdapter().getView(1, null, parents), 1, 1);
        idleUntil(() -> rowTexts(children).contains("锅具"), 5000);
        assertTrue(rowTexts(children).toString(), rowTexts(children).containsAll(Arrays.asList("· 厨房 ·", "杯具", "锅具", "厨房布艺")));
        assertFalse(rowTexts(children).contains("灯具"));

        main.findViewById(R.id.banner_civ).performClick();
        // The banner opens ShopZoneActivity with the list id and title passed as extras.
        Intent zone = next(ShopZoneActivity.class);
        assertEquals("1", zone.getStringExtra("list_id"));
        assertEquals("家居专区", zone.getStringExtra("title"));
        View pots = null;
        // Child rows hold several items each, so every row is built from the adapter in turn and
        // searched for the item layout whose text contains the target child; the loop stops at the
        // first match.
        for (int i = 0; pots == null && i < children.getAdapter().getCount(); i++) {
            pots = find(children.getAdapter().getView(i, null, children), v -> v.getId() == R.id.category_grid_itemLayout
                    && texts(v).contains("锅具"));
        }
        pots.performClick();
        assertEquals("0202", next(ShopCatCodeActivity.class).getStringExtra("list_id"));
    }

    @Test
    public void aLateAnswerForTheCategoryLeftDoesNotPaintTheOneShown() {
        MainActivity main = categoryTab();
        ListView parents = main.findViewById(R.id.first_category_ll);
        ListView children = main.findViewById(R.id.second_category_ll);
        idleUntil(() -> rowTexts(children).contains("灯具"), 5000);
        idleUntil(() -> false, 500);
        // Parent 2 is selected and its children shown, then parent 1 is tapped so that its request
        // goes out.
        parents.performItemClick(parents.getAdapter().getView(2, null, parents), 2, 2);
        idleUntil(() -> rowTexts(children).contains("香氛"), 5000);
        parents.performItemClick(parents.getAdapter().getView(1, null, parents), 1, 1);
        // answered waits until parent 1's answer has been posted to the main looper but does not
        // run it, so that answer is still pending when parent 2 is chosen again.
        answered();
        parents.performItemClick(parents.getAdapter().getView(2, null, parents), 2, 2); // back before 厨房's answer runs
        // Running the looper for a second delivers the held answer. The child list must still show
        // parent 2's children, so an answer for a category no longer selected must not be painted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowTexts(children).toString(), rowTexts(children).containsAll(Arrays.asList("· 个护 ·", "洗护", "香氛")));
        assertFalse(rowTexts(children).contains("锅具"));
    }

    @Test
    public void pullingTheChildrenUpMovesToTheNextCategory() {
        MainActivity main = categoryTab();
        ListView parents = main.findViewById(R.id.first_category_ll);
        idleUntil(() -> rowTexts((ListView) main.findViewById(R.id.second_category_ll)).contains("灯具"), 5000);
        idleUntil(() -> false, 500); // the answers for the first category, from the cached list and from the server's, both land
        View pull = main.findViewById(R.id.pull_to_refresh_ll);
        long t = SystemClock.uptimeMillis();
        // The touch sequence presses at y 300, drags up through 200 to 60 and lifts there, all at
        // x 100 with one timestamp, a pull of 240 pixels upward on the child area.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        idleUntil(() -> rowTexts((ListView) main.findViewById(R.id.second_category_ll)).contains("锅具"), 5000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowTexts((ListView) main.findViewById(R.id.second_category_ll)).containsAll(Arrays.asList("· 厨房 ·", "杯具", "锅具")));
        // The parent adapter's selected index moves from 0 to 1 along with the child list.
        assertEquals(1, ((com.velbelio.fragment.ShopCategoryFragment.FirstCategoryAdapter) parents.getAdapter()).getSelectedIndex());
    }

    @Test
    public void brandsListAndOpenTheGoodsOfTheBrandTapped() {
        MainActivity main = categoryTab();
        // The brand tab is found by its label text and tapped; the brand list is then found as the
        // ListView showing a known brand.
        find(main.getWindow().getDecorView(), v -> v instanceof TextView && "品牌".contentEquals(((TextView) v).getText())).performClick();
        java.util.function.Supplier<View> brandList = () -> find(main.getWindow().getDecorView(),
                v -> v instanceof ListView && rowTexts((ListView) v).contains("Kiln & Co"));
        idleUntil(() -> brandList.get() != null, 5000);
        ListView brands = (ListView) brandList.get();
        // The pager behind the tabs must be on page 1 once the brands show.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("Lumen Works", "棉麻纪", "Kiln & Co", "森之香"), rowTexts(brands));
        assertEquals(4, LCDBManager.getInstance().getBrands().size());

        brands.performItemClick(brands.getAdapter().getView(2, null, brands), 2, 2);
        // BrandGoodsActivity is launched with the very intent it was started with, so the goods
        // screen gets the same extras.
        Activity brand = launch(BrandGoodsActivity.class, next(BrandGoodsActivity.class));
        ListView goods = brand.findViewById(R.id.brand_goodsListView);
        idleUntil(() -> rowTexts(goods).contains("铸铁炖锅"), 5000);
        assertEquals("Kiln & Co", ((TextView) brand.findViewById(R.id.brand_name)).getText().toString());
        assertTrue(rowTexts(goods).toString(), rowTexts(goods).containsAll(Arrays.asList("陶瓷马克杯", "玻璃冷水壶", "铸铁炖锅")));
        assertFalse(rowTexts(goods).contains("黄铜台灯"));

        // Tapping the story entry must put the brand's story text in the window.
        brand.findViewById(R.id.brand_story_tv).performClick();
        assertTrue(texts(brand.getWindow().getDecorView()).contains("厨房里的器物与锅具。"));
    }

    @Test
    public void aRefreshDuringALoadMoreShowsTheFirstPageOnce() {
        com.alibaba.fastjson.JSONArray seeded = server.store.list("brands");
        // Twenty copies of the first stored brand, with ids b0 to b19 and numbered names, are
        // added to the server's brand list so it needs more than one page. The list is changed in
        // place, and the cleanup at the end undoes this.
        for (int i = 0; i < 20; i++) {
            com.alibaba.fastjson.JSONObject brand = (com.alibaba.fastjson.JSONObject) seeded.getJSONObject(0).clone();
            brand.put("brand_id", "b" + i);
            brand.put("brand_name", "品牌" + i);
            seeded.add(brand);
        }
        MainActivity main = categoryTab();
        find(main.getWindow().getDecorView(), v -> v instanceof TextView && "品牌".contentEquals(((TextView) v).getText())).performClick();
        java.util.function.Supplier<View> brandList = () -> find(main.getWindow().getDecorView(),
                v -> v instanceof LoadMoreListView && rowTexts((ListView) v).contains("品牌15"));
        idleUntil(() -> brandList.get() != null, 5000);
        LoadMoreListView brands = (LoadMoreListView) brandList.get();
        // The brand list fragment is the second child fragment of the fragment tagged
        // shop_category_brand_fragment.
        BrandListFragment fragment = (BrandListFragment) main.getMenuFragment().getChildFragmentManager()
                .findFragmentByTag("shop_category_brand_fragment").getChildFragmentManager().getFragments().get(1);
        // Jumping to the last row and then reporting an idle scroll makes the list ask for the
        // next page.
        brands.setSelection(brands.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        brands.onScrollStateChanged(brands, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // asks for page 2
        answered();
        // The refresh goes out while page 2's answer waits on the main looper, so both answers
        // land in whatever order the looper runs them.
        fragment.onRefresh(); // page 1 again, page 2's answer still waiting
        answered();
        idleUntil(() -> rowTexts(brands).contains("Lumen Works"), 5000);
        List<String> shown = rowTexts(brands);
        assertEquals(Arrays.asList("Lumen Works", "棉麻纪"), shown.subList(0, 2));
        // The first page must come first and no brand may show twice, even with page 2's answer
        // arriving around the refresh.
        assertEquals(shown.size(), new java.util.HashSet<>(shown).size());
        assertEquals("Lumen Works", LCDBManager.getInstance().getBrands().get(0).getBrandName());

        // The seeded copies are removed by their b prefix before the final refresh.
        seeded.removeIf(b -> ((com.alibaba.fastjson.JSONObject) b).getString("brand_id").startsWith("b"));
        fragment.onRefresh(); // the tests after this one find the seeded brands stored
        idleUntil(() -> LCDBManager.getInstance().getBrands().size() == 4, 5000);
    }

    /** Waits, without running the main looper, until the requests sent have answered onto it. */
    private static void answered() {
        // The cast relies on this executor being a ThreadPoolExecutor, whose active count and
        // queue show whether requests are still running.
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms until nothing runs and nothing is queued, giving up after 5 seconds so
        // a stuck request cannot hang the test.
        while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption ends the wait early instead of failing the test.
                return;
            }
        }
    }

    @Test
    public void aPushOpensTheBrandGoodOrCategoryItNames() {
        // The push intent names brand 2 with the brandhome type, and MainActivity must start
        // BrandGoodsActivity for it.
        launch(MainActivity.class, AppUtils.createPublicMainIntent(app(), "2", "", "", "新品到货", "", "brandhome"));
        Activity brand = launch(BrandGoodsActivity.class, next(BrandGoodsActivity.class));
        ListView goods = brand.findViewById(R.id.brand_goodsListView);
        idleUntil(() -> rowTexts(goods).contains("亚麻围裙"), 5000);
        assertTrue(rowTexts(goods).containsAll(Arrays.asList("羊毛盖毯", "亚麻围裙", "帆布托特包")));

        // The goodsdetails type starts the new detail screen, passing the good id as given.
        launch(MainActivity.class, AppUtils.createPublicMainIntent(app(), "6", "", "", "降价", "", "goodsdetails"));
        assertEquals("6", next(ShopNewGoodDetailActivity.class).getStringExtra("good_id"));

        launch(MainActivity.class, AppUtils.createPublicMainIntent(app(), "", "", "杯具", "上新", "0201", "categorygoods"));
        // For the category push the looper runs 100 ms before the started activity is read, unlike
        // the two pushes above, which are read at once.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("0201", next(ShopCatCodeActivity.class).getStringExtra("list_id"));
    }
}
