/*
 * Checks the favourites list end to end. The seed user likes one shop good and one outside good,
 * and the list's single row holds both as grid cells, each opening its own kind of detail page.
 * After both likes are withdrawn, a fresh list shows its no-data view, whose button leads back to
 * the shop home.
 */
package com.velbelio.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velbelio.R;
import com.velbelio.activity.GoodDetailActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MyFavoriteListActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.widget.LoadMoreListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FavoriteListTest extends ShopTestBase {

    /**
     * Counts the favourites rows in the server store that belong to user 1001, the seed user; an
     * empty table gives 0.
     */
    private static int favouritesOfTestUser() {
        int n = 0;
        for (Object f : server.store.list("favorites")) {
            n += "1001".equals(((com.alibaba.fastjson.JSONObject) f).getString("user_id")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void favouritesListOpensEachGoodOnItsOwnDetailPage() {
        login();
        Activity host = host();
        AppUtils.toggleLike(host, false, "1");
        // Each like is awaited before the next one is sent, so the two are recorded in a fixed
        // order, which decides which grid cell below holds which good.
        idleUntil(() -> favouritesOfTestUser() == 1, 3000);
        AppUtils.toggleLike(host, false, "101");
        idleUntil(() -> favouritesOfTestUser() == 2, 3000);

        MainActivity main = launch(MainActivity.class, AppUtils.createHomeIntent(host));
        main.findViewById(R.id.self_menuitem).performClick();
        main.findViewById(R.id.my_wish_list_rl).performClick();
        MyFavoriteListActivity list = (MyFavoriteListActivity) follow(main);
        LoadMoreListView rows = list.findViewById(R.id.loadmore_lv);
        // The footer is a child too, so a count above the footer count means at least one data row
        // is laid out.
        idleUntil(() -> rows.getChildCount() > rows.getFooterViewsCount(), 3000);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        row.getChildAt(0).findViewById(R.id.category_grid_img).performClick();
        started(list, GoodDetailActivity.class);
        row.getChildAt(1).findViewById(R.id.category_grid_img).performClick();
        Intent shop = started(list, ShopNewGoodDetailActivity.class);
        assertEquals("1", shop.getStringExtra("good_id"));
        assertEquals("我的喜爱", shop.getStringExtra("source"));

        AppUtils.toggleLike(host, true, "1");
        AppUtils.toggleLike(host, true, "101");
        // toggleLike with true withdraws a like, as the count falling back to 0 shows.
        idleUntil(() -> favouritesOfTestUser() == 0, 3000);
        MyFavoriteListActivity empty = launch(MyFavoriteListActivity.class, new Intent(main, MyFavoriteListActivity.class));
        View noData = empty.findViewById(R.id.no_data_rl);
        idleUntil(() -> noData.getVisibility() == View.VISIBLE, 3000);
        empty.findViewById(R.id.goto_shop_btn).performClick();
        assertEquals("shophome", started(empty, MainActivity.class).getStringExtra("type"));
    }
}
