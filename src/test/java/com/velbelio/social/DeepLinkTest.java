/*
 * follow hands a VIEW intent carrying the link to PermissionApplyActivity, which must finish and
 * may start one routed screen; that intent is then launched where the route's effect can be seen.
 * NetWebManager.activeCode is static and keeps a link's active_code across screens, so noCampaign
 * clears it after every test. Unknown paths and other schemes start nothing.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.velbelio.R;
import com.velbelio.activity.LoadingActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.TopicWebPageActivity;
import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.webUtil.NetWebManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends AppTestBase {

    @After
    public void noCampaign() {
        // Clears the static code so one test's campaign code cannot carry into the next test.
        NetWebManager.activeCode = "";
    }

    /** The link as the system hands it to the screen that declares the iliangcang scheme; returns the screen it routed to. */
    private static Intent follow(String link) {
        // getNextStartedActivity returns null when the link started nothing, which the last checks
        // rely on.
        PermissionApplyActivity apply = launch(PermissionApplyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(apply.isFinishing());
        return shadowOf(apply).getNextStartedActivity();
    }

    @Test
    public void goodsListLinkOpensTheListAndKeepsTheCampaignCode() {
        // A goodsList link goes through MainActivity first; one 100 ms frame later that screen
        // starts the list, and the home menu stays at index 0.
        Intent routed = follow("iliangcang://velbelio/goodsList?listId=1&active_code=SPRING");
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, routed);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopNewListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("list_id"));
        assertEquals("SPRING", NetWebManager.activeCode);
        assertEquals(0, main.getMenuFragment().currentIndex);
    }

    @Test
    public void eachRouteTakesItsLinkAndOthersAreIgnored() {
        Intent splash = follow("iliangcang://velbelio/splash?active_code=A1");
        assertEquals(LoadingActivity.class.getName(), splash.getComponent().getClassName());
        launch(LoadingActivity.class, splash);
        assertEquals("A1", NetWebManager.activeCode);

        // The topic URL travels encoded as a query parameter, and the web view loads it with uid=0
        // appended.
        String page = NetWebManager.baseUrl + "page/topic/1";
        Intent topic = follow("iliangcang://velbelio/topic?topicUrl=" + Uri.encode(page) + "&active_code=B2");
        assertEquals(TopicWebPageActivity.class.getName(), topic.getComponent().getClassName());
        TopicWebPageActivity topicPage = launch(TopicWebPageActivity.class, topic);
        assertTrue(shadowOf((WebView) topicPage.findViewById(R.id.webview_page)).getLastLoadedUrl().startsWith(page + "?uid=0"));
        assertEquals("B2", NetWebManager.activeCode);

        Intent detail = follow("iliangcang://velbelio/goodsDetail?goodsId=3&active_code=C3");
        assertEquals(ShopNewGoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A goodsDetail link passes its whole query on as the intent's data, not as extras.
        assertEquals("goodsId=3&active_code=C3", detail.getData().getQuery());

        // An unknown path and a link in another scheme are both ignored.
        assertNull(follow("iliangcang://velbelio/nowhere?active_code=D4"));
        assertNull(follow("https://velbelio/goodsDetail?goodsId=3"));
    }
}
