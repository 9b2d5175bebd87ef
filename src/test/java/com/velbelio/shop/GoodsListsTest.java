/*
 * Each test starts on MainActivity, lets an AppUtils starter fire the intent for one goods screen,
 * then launches whatever class that intent names and waits up to 5 s for the test server's answer
 * to fill the load-more list. Orders are checked with inOrder, which looks only at relative
 * positions, so headers or guesses may sit between the names checked. Sort buttons are tapped one
 * after another, and each reload is waited for before asserting because the list refills
 * asynchronously. The category test reaches into a ViewPager page fragment through its adapter
 * tag.
 */
package com.velbelio.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.model.ShopGood;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods lists the home blocks open: a list with its sorts and guesses, a sale, a zone, the goods of a category. */
public class GoodsListsTest extends AppTestBase {

    /** Opens the screen the app's own starter builds from the main screen. */
    private static Activity open(Consumer<MainActivity> starter) {
        // MainActivity gives the starter a real context, and the next intent the shadow
        // application recorded afterwards is the one the starter fired.
        MainActivity main = launch(MainActivity.class, new Intent());
        starter.accept(main);
        Intent next = shadowOf(app()).getNextStartedActivity();
        try {
            // The class is resolved from the intent's component name, so whatever screen the
            // starter chose is launched with its own extras; a name that cannot be loaded fails
            // the test as an AssertionError instead of a checked exception.
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(View root) {
        return root.findViewById(R.id.loadmore_lv);
    }

    /** True when the names show in this order, each once. */
    private static boolean inOrder(List<String> shown, String... names) {
        // last holds the index of the previous name; each name must come after it and appear
        // exactly once. Example: shown [A, x, B] with names A, B gives 0 then 2, so true; shown
        // [A, B, A] fails because indexOf(A)=0 but lastIndexOf(A)=2. A missing name gives -1,
        // which is not above last, so false; no names at all gives true.
        int last = -1;
        for (String name : names) {
            int at = shown.indexOf(name);
            if (at <= last || shown.lastIndexOf(name) != at) {
                return false;
            }
            last = at;
        }
        return true;
    }

    @Test
    public void aListShowsItsGoodsInEachSortThenGuessesWhenItEnds() {
        Activity screen = open(m -> AppUtils.startShopNewList(m, "1"));
        ListView goods = list(screen.getWindow().getDecorView());
        // The guesses label comes after all six list goods in the order checked below, so waiting
        // for it means the whole list has loaded.
        idleUntil(() -> rowTexts(goods).contains("猜你喜欢"), 5000);
        List<String> shown = rowTexts(goods);
        assertTrue(shown.toString(), inOrder(shown, "黄铜台灯", "羊毛盖毯", "陶瓷马克杯", "手工皂礼盒", "橡木收纳盒", "香薰蜡烛", "猜你喜欢", "玻璃冷水壶"));

        // The first price tap gives one order, and the second tap gives exactly its reverse. Each
        // wait also needs the guesses label, so the reload has reached the end before the assert,
        // which checks only the six goods.
        screen.findViewById(R.id.price_tv).performClick();
        idleUntil(() -> inOrder(rowTexts(goods), "陶瓷马克杯", "香薰蜡烛", "手工皂礼盒", "橡木收纳盒", "羊毛盖毯", "黄铜台灯", "猜你喜欢"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "陶瓷马克杯", "香薰蜡烛", "手工皂礼盒", "橡木收纳盒", "羊毛盖毯", "黄铜台灯"));
        screen.findViewById(R.id.price_tv).performClick();
        idleUntil(() -> inOrder(rowTexts(goods), "黄铜台灯", "羊毛盖毯", "橡木收纳盒", "手工皂礼盒", "香薰蜡烛", "陶瓷马克杯", "猜你喜欢"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "黄铜台灯", "羊毛盖毯", "橡木收纳盒", "手工皂礼盒", "香薰蜡烛", "陶瓷马克杯"));
        // new_tv switches to a third order; the wait needs only two names and the label, and the
        // assert then checks all six.
        screen.findViewById(R.id.new_tv).performClick();
        idleUntil(() -> inOrder(rowTexts(goods), "香薰蜡烛", "橡木收纳盒", "猜你喜欢"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "香薰蜡烛", "橡木收纳盒", "手工皂礼盒", "陶瓷马克杯", "羊毛盖毯", "黄铜台灯"));
    }

    @Test
    public void aListTheServerDoesNotKnowShowsItsAnswer() {
        // The server does not know id "99": its answer text comes back as a toast and the list
        // stays empty.
        Activity screen = open(m -> AppUtils.startShopNewList(m, "99"));
        idleUntil(() -> "清单不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("清单不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(rowTexts(list(screen.getWindow().getDecorView())).isEmpty());
    }

    @Test
    public void aSaleShowsItsGoodsBySalesThenByPrice() {
        Activity screen = open(m -> AppUtils.startShopSale(m, "1"));
        ListView goods = list(screen.getWindow().getDecorView());
        idleUntil(() -> rowTexts(goods).contains("铸铁炖锅"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "黄铜台灯", "陶瓷马克杯", "香薰蜡烛", "铸铁炖锅"));
        // A good from the list screen that is not in this sale must not show.
        assertTrue(!rowTexts(goods).contains("羊毛盖毯"));

        screen.findViewById(R.id.price_tv).performClick();
        idleUntil(() -> inOrder(rowTexts(goods), "陶瓷马克杯", "香薰蜡烛", "黄铜台灯", "铸铁炖锅"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "陶瓷马克杯", "香薰蜡烛", "黄铜台灯", "铸铁炖锅"));
    }

    @Test
    public void aZoneShowsEachOfItsListsWhoseTailOpensTheList() {
        // The zone starter takes a title as well as the list id, and that title must appear
        // somewhere on the screen.
        Activity screen = open(m -> AppUtils.startShopZone(m, "家居专区", "1"));
        // The first ListView in the view tree is taken as the zone's rows.
        ListView rows = (ListView) find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
        idleUntil(() -> rowTexts(rows).contains("亚麻围裙"), 5000);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("家居专区"));
        // Only the rows before the first 玻璃冷水壶 are checked, so goods that show again in a later
        // list do not break inOrder's once-only rule.
        assertTrue(rowTexts(rows).toString(), inOrder(rowTexts(rows).subList(0, rowTexts(rows).indexOf("玻璃冷水壶")), "黄铜台灯", "羊毛盖毯", "橡木收纳盒", "香薰蜡烛"));

        View good = null, tail = null;
        // Every position is built fresh by the adapter, so rows off screen are searched too; each
        // variable keeps its first match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The good is picked by its ShopGood tag with id 9; the tail is picked by its
            // R.id.item tag, whose string form "2" is then the list id it opens.
            good = good != null ? good : find(row, v -> v.getTag() instanceof ShopGood && "9".equals(((ShopGood) v.getTag()).getGoodsId()));
            tail = tail != null ? tail : find(row, v -> "2".equals(String.valueOf(v.getTag(R.id.item))));
        }
        // Each tap is read back at once from the shadow application's queue of started intents, so
        // each check matches its own tap.
        good.performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9", detail.getStringExtra("good_id"));
        tail.performClick();
        Intent list = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopNewListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("list_id"));
    }

    @Test
    public void aCategoryShowsOneTabPerSubCategoryOpenOnTheOneAsked() {
        // With code "0202" the title is the parent category, there is one tab per sub-category,
        // and the pager opens on position 1.
        FragmentActivity screen = (FragmentActivity) open(m -> AppUtils.startShopCatCode(m, "0202"));
        idleUntil(() -> ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() != null, 5000);
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals("厨房", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("杯具 锅具 厨房布艺", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // fragment for page 1 is found by that tag.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView goods = list(page.getView());
        idleUntil(() -> rowTexts(goods).contains("铸铁炖锅"), 5000);
        assertTrue(rowTexts(goods).toString(), inOrder(rowTexts(goods), "玻璃冷水壶", "铸铁炖锅"));
        assertTrue(!rowTexts(goods).contains("陶瓷马克杯"));

        // On this page, new_tv swaps the order of the two goods.
        page.getView().findViewById(R.id.new_tv).performClick();
        idleUntil(() -> inOrder(rowTexts(goods), "铸铁炖锅", "玻璃冷水壶"), 5000);
        assertTrue(inOrder(rowTexts(goods), "铸铁炖锅", "玻璃冷水壶"));
    }
}
