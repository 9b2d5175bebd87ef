/*
 * Clicks through each tab of MainActivity's bottom bar and checks the fragment it shows, looked up
 * by tag in the menu fragment's child manager. The four arrays are parallel and indexed by tab
 * position, so index i in each must describe the same tab, and currentIndex must equal that
 * position. Tabs are visited from 1 and end on 0, so the home tab is reached by switching back to
 * it, not just by launching.
 */
package com.velbelio.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.fragment.CartFragment;
import com.velbelio.fragment.SelfFragment;
import com.velbelio.fragment.ShopCategoryBrandFragment;
import com.velbelio.fragment.ShopWholeFragment;
import com.velbelio.fragment.TopicFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bottom bar of MainActivity's MenuFragment: each tab shows its own fragment and hides the others. */
public class MainTabsTest extends AppTestBase {
    private static final int[] ITEMS = {R.id.shop_menuitem, R.id.category_menuitem, R.id.topic_menuitem, R.id.cart_menuitem, R.id.self_menuitem};
    private static final String[] TAGS = {"shop_fragment", "shop_category_brand_fragment", "topic_fragment", "cart_fragment", "self_fragment"};
    private static final Class<?>[] TYPES = {ShopWholeFragment.class, ShopCategoryBrandFragment.class, TopicFragment.class, CartFragment.class, SelfFragment.class};
    /**
     * Text that each tab's view must contain once it has loaded.
     */
    private static final String[] SHOWS = {"香薰蜡烛", "家居", "每日", "编辑", "登录/注册"};

    @Test
    public void eachTabOfTheBottomBarShowsItsFragment() {
        MainActivity main = launch(MainActivity.class, new Intent());
        FragmentManager tabs = main.getMenuFragment().getChildFragmentManager();
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(ITEMS[tab]).performClick();
            Fragment shown = tabs.findFragmentByTag(TAGS[tab]);
            // Waits up to 4000 ms for the tab's expected text before asserting on it.
            idleUntil(() -> texts(shown.getView()).contains(SHOWS[tab]), 4000);
            assertEquals(tab, main.getMenuFragment().currentIndex);
            assertTrue(TYPES[tab].isInstance(shown) && shown.isVisible());
            assertTrue(texts(shown.getView()).toString(), texts(shown.getView()).contains(SHOWS[tab]));
            for (String other : TAGS) {
                Fragment f = tabs.findFragmentByTag(other);
                // Tabs not yet visited may have no fragment (null). Every other fragment must be
                // hidden.
                assertTrue(other, f == shown || f == null || f.isHidden());
            }
        }
    }
}
