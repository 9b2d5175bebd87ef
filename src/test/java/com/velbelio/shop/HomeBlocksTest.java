/*
 * Launches MainActivity, whose home list loads its blocks from the server, and checks the rows
 * shown, paging by scrolling to the end, switching menus, and the screen each tapped block starts.
 * Rows are read both as the list's laid-out children and as fresh views from the adapter, because
 * rows off screen have no child view. A tap picks the first view with a click listener that a
 * predicate accepts, usually by its tag, and returns the intent recorded on the application's
 * shadow.
 */
package com.velbelio.shop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopCatCodeActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.ShopSaleActivity;
import com.velbelio.activity.ShopZoneActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.model.ShopGood;
import com.velbelio.model.ShopHomeBlock;
import com.velbelio.model.ShopHomeBlockNoGoodListModel;
import com.velbelio.widget.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page (tab 0, ShopWholeFragment): blocks of home/home by page and menu, and the target of each tap. */
public class HomeBlocksTest extends AppTestBase {
    private MainActivity main;
    private ListView blocks;

    @Before
    public void openHome() {
        main = launch(MainActivity.class, new Intent());
        blocks = main.findViewById(R.id.load_more_view);
        // The 新品上架 row appearing means the first home page has answered.
        idleUntil(() -> rowTexts(blocks).contains("新品上架"), 5000);
    }

    /** The rows as the list shows them (its laid-out children) and as its adapter builds the others. */
    private List<View> rows() {
        // Laid-out children come first, so a tap on a visible row goes to the view the list really
        // shows.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < blocks.getChildCount(); i++) {
            out.add(blocks.getChildAt(i));
        }
        for (int i = 0; i < blocks.getAdapter().getCount(); i++) {
            out.add(blocks.getAdapter().getView(i, null, blocks));
        }
        return out;
    }

    /** Taps the first tappable view the predicate picks and returns the screen it starts. */
    private Intent tap(Predicate<View> p) {
        for (View row : rows()) {
            // An adapter row can be null, so null rows are skipped.
            View v = row == null ? null : find(row, x -> x.hasOnClickListeners() && p.test(x));
            if (v != null) {
                v.performClick();
                // A view the adapter built outside the list still runs its listener, and the
                // started intent lands on the application.
                return shadowOf(app()).getNextStartedActivity();
            }
        }
        throw new AssertionError("nothing to tap");
    }

    private Intent tapSlide(String contentType) {
        // Slide views carry their model as the tag, and contentType decides which screen a tap
        // opens.
        return tap(v -> v.getTag() instanceof ShopHomeBlockNoGoodListModel
                && contentType.equals(((ShopHomeBlockNoGoodListModel) v.getTag()).getContentType()));
    }

    private static void assertOpens(Class<?> screen, String extra, String value, Intent started) {
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    private void scrollToEnd() {
        // rows that grow as their images come in can push the last row out again: select until it shows
        idleUntil(() -> {
            blocks.setSelection(blocks.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return blocks.getLastVisiblePosition() >= blocks.getCount() - 1;
        }, 5000);
        ((LoadMoreListView) blocks).onScrollStateChanged(blocks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void tapMenu(String name) {
        // Only shown text views count, so a menu name in a hidden view is not tapped.
        find(main.getWindow().getDecorView(), v -> v.isShown() && v instanceof android.widget.TextView
                && name.equals(((android.widget.TextView) v).getText().toString())).performClick();
    }

    @Test
    public void homePageShowsTheServersBlocksPageByPageAndMenuByMenu() {
        // The first page holds the menus and the first blocks but not 厨房好物, which comes with the
        // second page.
        List<String> first = rowTexts(blocks);
        assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("推荐", "新品", "分类", "新品上架", "黄铜台灯")));
        assertFalse(first.contains("厨房好物"));
        // The home response also stores the search hint and its target type in GlobalSettings.
        assertEquals("香薰蜡烛", GlobalSettings.getInstance().getString("search_text", ""));
        assertEquals("1", GlobalSettings.getInstance().getString("search_target_type", ""));

        scrollToEnd();
        idleUntil(() -> rowTexts(blocks).contains("厨房好物"), 5000);
        List<String> second = rowTexts(blocks);
        assertTrue(second.toString(), second.containsAll(java.util.Arrays.asList("新品上架", "春日焕新", "厨房好物", "铸铁炖锅")));

        // Choosing a menu replaces the blocks with that menu's own blocks.
        tapMenu("新品");
        idleUntil(() -> rowTexts(blocks).contains("本周新品"), 5000);
        assertFalse(rowTexts(blocks).contains("新品上架"));

        tapMenu("分类");
        // 分类 switches the main menu fragment to index 1 instead of loading blocks.
        assertEquals(1, main.getMenuFragment().currentIndex);
    }

    @Test
    public void aPageThatFailsToLoadLetsTheNextScrollLoadIt() {
        com.alibaba.fastjson.JSONObject menu;
        synchronized (server.store) {
            // Taking the first menu out of the store makes the next page's request fail; it is put
            // back at the same index afterwards.
            menu = (com.alibaba.fastjson.JSONObject) server.store.list("menus").remove(0);
        }
        scrollToEnd();
        answerAll();
        synchronized (server.store) {
            server.store.list("menus").add(0, menu);
        }
        // After the failure, a second scroll must request the same page again and load it.
        scrollToEnd();
        idleUntil(() -> rowTexts(blocks).contains("厨房好物"), 5000);
        assertTrue(rowTexts(blocks).contains("厨房好物"));
    }

    @Test
    public void aMenuChosenWhileAPageLoadsShowsThatMenuAlone() {
        scrollToEnd();
        // The menu is switched while the second page is still in flight, so that page's late
        // answer must not be appended.
        tapMenu("新品");
        answerAll();
        List<String> shown = rowTexts(blocks);
        assertTrue(shown.toString(), shown.contains("本周新品"));
        assertFalse(shown.toString(), shown.contains("厨房好物"));
    }

    @Test
    public void eachBlockTapOpensWhatItsContentTypeNames() {
        // Content type 1 opens a topic web page with taid 1 and a topic URL.
        Intent topic = tapSlide("1");
        assertOpens(TopicWebPageActivity.class, "taid", "1", topic);
        assertTrue(topic.getStringExtra("target_url").endsWith("/page/topic/1"));
        // Content type 2 opens a goods list, and type 5 a category list by code.
        assertOpens(ShopNewListActivity.class, "list_id", "1", tapSlide("2"));
        assertOpens(ShopCatCodeActivity.class, "list_id", "01", tapSlide("5"));

        Intent good = tap(v -> v.getTag() instanceof ShopGood && "1".equals(((ShopGood) v.getTag()).getGoodsId()));
        assertOpens(ShopNewGoodDetailActivity.class, "good_id", "1", good);
        // Goods opened from the home page carry an empty page_code.
        assertEquals("", good.getStringExtra("page_code"));
        // Blocks of home type 11 are found by the block stored under the R.id.item tag.
        assertOpens(ShopNewListActivity.class, "list_id", "1", tap(v -> v.getTag(R.id.item) instanceof ShopHomeBlock
                && ((ShopHomeBlock) v.getTag(R.id.item)).getHomeType() == 11));

        scrollToEnd();
        idleUntil(() -> rowTexts(blocks).contains("厨房好物"), 5000);
        // Types 19 and 18 come with the second page, so the list is scrolled and waited on first.
        assertOpens(ShopNewListActivity.class, "list_id", "2", tap(v -> v.getTag(R.id.item) instanceof ShopHomeBlock
                && ((ShopHomeBlock) v.getTag(R.id.item)).getHomeType() == 19));
        assertOpens(ShopCatCodeActivity.class, "list_id", "02", tap(v -> v.getTag(R.id.item) instanceof ShopHomeBlock
                && ((ShopHomeBlock) v.getTag(R.id.item)).getHomeType() == 18));
        scrollToEnd();
        idleUntil(() -> rowTexts(blocks).contains("香氛个护"), 5000);
        Intent web = tapSlide("3");
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        // The web target carries uid=0 because each test starts logged out.
        assertTrue(web.getStringExtra("target_url"), web.getStringExtra("target_url").contains("/page/topic/3?uid=0&app_key=Android"));

        tapMenu("新品");
        idleUntil(() -> rowTexts(blocks).contains("本周新品"), 5000);
        // Content types 4 and 6 live under the 新品 menu: a zone with its title, and a sale list.
        Intent zone = tapSlide("4");
        assertOpens(ShopZoneActivity.class, "list_id", "1", zone);
        assertEquals("家居专区", zone.getStringExtra("title"));
        assertOpens(ShopSaleActivity.class, "list_id", "1", tapSlide("6"));
    }
}
