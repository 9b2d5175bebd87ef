/*
 * Drives the community screens reached from the topic tab's chooser (shared goods, experts, an
 * expert's page) and the fans tab of messages against the local test server's seed data. Each test
 * opens a screen through fromTheChooser or launches it directly. It then waits on a condition over
 * the adapter's items or the shown texts, and asserts the item order and the activity the next tap
 * starts. Screens are found by fragment tag and lists are read through the wrapped
 * ItemListAdapter, so checks see the loaded data rather than only what is drawn.
 */
package com.velbelio.topic;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.velbelio.R;
import com.velbelio.activity.DarenActivity;
import com.velbelio.activity.GoodDetailActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MyMessageActivity;
import com.velbelio.activity.ShareGoodActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.UserActivity;
import com.velbelio.adapter.ItemListAdapter;
import com.velbelio.model.Daren;
import com.velbelio.model.ShopGood;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends CommunityTestBase {

    /**
     * Opens the topic tab, clicks its title to show the chooser, waits until the cell's text is
     * shown, taps it and returns the activity that tap started; the cast lets callers reach the
     * new screen's fragment manager.
     */
    private static FragmentActivity fromTheChooser(String cell) {
        MainActivity main = openTopicTab();
        topicTab(main).findViewById(R.id.mainTitleLayout).performClick();
        idleUntil(() -> texts(main.findViewById(R.id.main_support_layout)).contains(cell), 5000);
        tap(main.findViewById(R.id.main_support_layout), cell);
        return (FragmentActivity) follow(main);
    }

    private static View content(FragmentActivity activity, String tag) {
        // findFragmentByTag gives null for an unknown tag, so a wrong tag fails here with a
        // NullPointerException instead of later.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<?> items(View root) {
        ListView list = root.findViewById(R.id.loadmore_lv);
        // A ListView with a header or footer wraps its adapter in a HeaderViewListAdapter, so the
        // ItemListAdapter has to be unwrapped to read the data items without the extra rows.
        return ((ItemListAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    private static List<String> goodsIds(View root) {
        List<String> ids = new ArrayList<>();
        for (Object good : items(root)) {
            // Every item is cast to ShopGood, so this helper suits only lists of goods.
            ids.add(((ShopGood) good).getGoodsId());
        }
        return ids;
    }

    @Test
    public void sharedGoodsByCategoryOpenTheirDetail() {
        ShareGoodActivity shares = (ShareGoodActivity) fromTheChooser("分享");
        View view = content(shares, "share_good_fragment");
        // The condition needs all six goods before comparing, since the list fills only after the
        // server answers; the expected order is the server's, not sorted by id.
        idleUntil(() -> goodsIds(view).size() == 6, 5000);
        assertEquals(Arrays.asList("1", "5", "9", "6", "10", "101"), goodsIds(view));

        view.findViewById(R.id.btn_right_title).performClick();
        assertTrue(view.findViewById(R.id.category_overlay).isShown());
        // Picking the shop category narrows the six goods to ids 1 and 5.
        tap(view, "商店分享");
        idleUntil(() -> goodsIds(view).size() == 2, 5000);
        assertEquals(Arrays.asList("1", "5"), goodsIds(view));

        view.findViewById(R.id.btn_right_title).performClick();
        tap(view, "分类分享");
        // A category filter takes two taps, the group and then the subcategory; choosing it also
        // closes the overlay, as the assertion below checks.
        tap(view, "女士");
        idleUntil(() -> goodsIds(view).size() == 2, 5000);
        assertEquals(Arrays.asList("10", "101"), goodsIds(view));
        assertTrue(!view.findViewById(R.id.category_overlay).isShown());

        // Grid cells exist only after the list data is bound, so the first cell is awaited on its
        // own; the first one found belongs to good 10.
        idleUntil(() -> view.findViewById(R.id.category_grid_img) != null, 2000);
        view.findViewById(R.id.category_grid_img).performClick();
        Intent detail = shadowOf(shares).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10", detail.getStringExtra("good_id"));
        // The cell tagged "1" is the second of the pair, good 101, and it opens GoodDetailActivity
        // instead of the new-shop detail, so the two goods lead to different detail screens.
        find(view, v -> v.getId() == R.id.category_grid_img && "1".equals(String.valueOf(v.getTag()))).performClick();
        detail = shadowOf(shares).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("good_id"));
    }

    @Test
    public void theExpertsScreenKeepsOneListWhenRecreated() {
        ActivityController<DarenActivity> experts = Robolectric.buildActivity(DarenActivity.class).setup();
        // recreate runs the save-and-restore path; the count of 1 fails if the restored fragment
        // ends up beside a second, freshly added one.
        experts.recreate();
        assertEquals(1, experts.get().getSupportFragmentManager().getFragments().size());
        // Tearing the activity down keeps it from staying alive into later tests.
        experts.pause().stop().destroy();
    }

    @Test
    public void expertsSortedByFollowersOpenTheirPages() {
        DarenActivity experts = (DarenActivity) fromTheChooser("达人");
        View view = content(experts, "daren_fragment");
        idleUntil(() -> items(view).size() == 3, 5000);
        assertTrue(texts(view).containsAll(Arrays.asList("达人", "阿木", "家居博主", "小厨娘", "森林里的猫")));

        view.findViewById(R.id.btn_right_title).performClick();
        tap(view, "最受欢迎");
        // Waiting on size alone would pass at once on the old three-item list, so the condition
        // also needs uid 2002 first, which only the re-sorted answer puts there.
        idleUntil(() -> items(view).size() == 3 && "2002".equals(((Daren) items(view).get(0)).getUid()), 5000);
        List<String> uids = new ArrayList<>();
        for (Object d : items(view)) {
            uids.add(((Daren) d).getUid());
        }
        assertEquals(Arrays.asList("2002", "2003", "2001"), uids);

        tap(view, "森林里的猫");
        // The tapped row is expert 2003, whose id the user page receives as its intent extra.
        UserActivity user = (UserActivity) follow(experts);
        assertEquals("2003", user.getIntent().getStringExtra(UserActivity.USER_ID_EXTRA));
        // The profile text arrives with its own request, so it is awaited before the page's texts
        // are checked.
        idleUntil(() -> texts(user.getWindow().getDecorView()).contains("收集好闻的东西。"), 5000);
        assertTrue(texts(user.getWindow().getDecorView()).containsAll(Arrays.asList("森林里的猫", "收集好闻的东西。")));
        idleUntil(() -> user.findViewById(R.id.category_grid_img) != null, 2000);
        user.findViewById(R.id.category_grid_img).performClick();
        Intent detail = shadowOf(user).getNextStartedActivity();
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first good in that expert's grid is good 6, opened in the new-shop detail.
        assertEquals("6", detail.getStringExtra("good_id"));
    }

    @Test
    public void anExpertsPageRecreatedShowsThatExpertOnce() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                new Intent(app(), UserActivity.class).putExtra(UserActivity.USER_ID_EXTRA, "2003")).setup().recreate();
        UserActivity user = controller.get();
        try {
            idleUntil(() -> texts(user.getWindow().getDecorView()).contains("收集好闻的东西。"), 5000);
            assertTrue(texts(user.getWindow().getDecorView()).contains("收集好闻的东西。"));
            assertEquals(1, user.getSupportFragmentManager().getFragments().size());
        } finally {
            // The controller is torn down in finally so a failed assertion still ends the
            // activity.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void myFollowersShowInTheMessagesFansTab() {
        // The fans tab needs a logged-in user; login() signs in the seed user 1001.
        login();
        MainActivity main = launch(MainActivity.class, new Intent());
        // Switches to the self tab, then opens messages from its row; follow returns the activity
        // that click started.
        main.findViewById(R.id.self_menuitem).performClick();
        main.findViewById(R.id.my_msg_ll).performClick();
        MyMessageActivity messages = (MyMessageActivity) follow(main);
        tap(messages.getWindow().getDecorView(), "粉丝");
        idleUntil(() -> texts(messages.getWindow().getDecorView()).contains("小厨娘"), 5000);
        assertTrue(texts(messages.getWindow().getDecorView()).containsAll(Arrays.asList("阿木", "把家当作作品。", "小厨娘")));
        // The name of expert 2003 must be absent: the tab lists only this user's followers, not
        // every expert.
        assertTrue(!texts(messages.getWindow().getDecorView()).contains("森林里的猫"));
    }
}
