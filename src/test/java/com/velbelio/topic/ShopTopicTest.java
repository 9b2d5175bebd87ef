/*
 * Hosts ShopIndexFragment by hand in the menu fragment's content layout, moves its pager to the
 * page with the topic list, and checks that tapping the first topic starts the topic page with its
 * id and URL.
 */
package com.velbelio.topic;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.fragment.ShopIndexFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older shop tab nothing opens, hosted as the older MenuFragment held it, with its topic page. */
public class ShopTopicTest extends CommunityTestBase {

    @Test
    public void theOlderShopTabsTopicsOpenTheTopicPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        ShopIndexFragment shop = new ShopIndexFragment();
        // commitNow adds the fragment synchronously, so shop.getView() below is already non-null.
        main.getMenuFragment().getChildFragmentManager().beginTransaction().add(R.id.base_layout_mainContent, shop, "shop_index").commitNow();
        ((ViewPager) shop.getView().findViewById(R.id.pager)).setCurrentItem(3);
        // Index 3 is the pager page whose topic list the checks below read; its three names must
        // be loaded before the order is compared.
        idleUntil(() -> topicNames(shop.getView()).size() == 3, 5000);
        assertEquals(Arrays.asList("春日焕新：给家换一盏灯", "厨房里的慢生活", "香气的记忆"), topicNames(shop.getView()));

        tap(shop.getView(), "春日焕新：给家换一盏灯");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("taid"));
        assertEquals("http://127.0.0.1:" + server.port + "/page/topic/1", page.getStringExtra("target_url"));
    }
}
