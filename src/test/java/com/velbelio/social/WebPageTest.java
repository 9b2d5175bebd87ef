/*
 * Opens a topic in WebPageActivity from MainActivity and drives the page's JavaScript bridge, the
 * object registered on the WebView under the name android, as the page's script would. Each bridge
 * call is checked by the screen it starts or by what it changes in the local cart or on the
 * server. Calls that take a JSON argument act only when its web_act matches the call: 6 for adding
 * to the cart, 3 for buying now, 10 for comments. Logged-out users are sent to MobileLoginActivity
 * instead. openPage() stores the activity in page, which next() reads later, so openPage must run
 * first.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.CartActivity;
import com.velbelio.activity.CommentListActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.activity.ShopNewGoodDetailActivity;
import com.velbelio.activity.ShopNewListActivity;
import com.velbelio.activity.UserActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.JavaScriptObject;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTestBase {

    private WebPageActivity page;

    private JavaScriptObject openPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        AppUtils.startWebPage(main, NetWebManager.baseUrl + "page/topic/1", "春日焕新：给家换一盏灯", NetWebManager.baseUrl + "img/topic-1.png", true);
        page = (WebPageActivity) follow(main);
        WebView web = page.findViewById(R.id.webview_page);
        // Confirms the WebView loaded exactly the URL handed to startWebPage.
        assertEquals(NetWebManager.baseUrl + "page/topic/1", shadowOf(web).getLastLoadedUrl());
        return (JavaScriptObject) shadowOf(web).getJavascriptInterface("android");
    }

    private Intent next(Class<?> screen) {
        // Pops the next intent started from page. If nothing was started, the intent is null and
        // reading its component throws.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pageLoadsWithTheBridgeAndEachCallDoesItsJob() {
        login("test", "test123");
        JavaScriptObject js = openPage();
        assertEquals("春日焕新：给家换一盏灯", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        js.showUser("3001");
        assertEquals("3001", next(UserActivity.class).getStringExtra(UserActivity.USER_ID_EXTRA));
        js.showGood("3");
        assertEquals("3", next(ShopNewGoodDetailActivity.class).getStringExtra("good_id"));
        js.showGoodsList("1");
        assertEquals("1", next(ShopNewListActivity.class).getStringExtra("list_id"));
        js.gocart();
        next(CartActivity.class);

        String add = "{\"web_act\":\"6\",\"param\":{\"goods_id\":3,\"goods_sku_sn\":\"3-01\",\"amount\":1}}";
        // Adding the same SKU twice must merge into one cart line with amount 2, not make two
        // lines. The amount is read back as the string "2".
        js.addCart(add);
        js.addCart(add);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        List<CartGood> cart = AppUtils.loadCartList();
        assertEquals(1, cart.size());
        assertEquals("3-01", cart.get(0).getGoodsSkuSn());
        assertEquals("2", cart.get(0).getAmount());

        js.goCommentInput("{\"web_act\":\"10\",\"param\":{\"taid\":\"1\"}}");
        assertEquals("1", next(CommentListActivity.class).getStringExtra("chapt_id"));
    }

    /** cart/addCart is the cart's endpoint (served by the server stand-in's ShopCartApi). */
    @Test
    public void buyNowAddsTheGoodOnTheServerAndOpensCheckout() {
        login("test", "test123");
        JavaScriptObject js = openPage();
        // buyNow goes through the server before it opens checkout, so the test waits for the
        // started activity instead of reading it at once.
        js.buyNow("{\"web_act\":\"3\",\"param\":{\"goods_id\":3,\"goods_sku_sn\":\"3-01\",\"amount\":1}}");
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000);
        // The checkout intent carries the goods as a serializable list under the key cartgoods.
        List<CartGood> goods = (List<CartGood>) next(OrderPrepareActivity.class).getSerializableExtra("cartgoods");
        assertEquals("3", goods.get(0).getGoodsId());
    }

    @Test
    public void bridgeActsOnlyOnItsWebActAndSendsLoggedOutUsersToLogin() {
        JavaScriptObject js = openPage();
        // While logged out, addCart with web_act 3 is ignored and leaves the local cart empty.
        js.addCart("{\"web_act\":\"3\",\"param\":{\"goods_id\":3,\"goods_sku_sn\":\"3-01\",\"amount\":1}}");
        assertTrue(AppUtils.loadCartList().isEmpty());
        js.buyNow("{\"web_act\":\"3\",\"param\":{\"goods_id\":3,\"goods_sku_sn\":\"3-01\",\"amount\":1}}");
        next(MobileLoginActivity.class);
        js.goCommentInput("{\"web_act\":\"10\",\"param\":{\"taid\":\"1\"}}");
        next(MobileLoginActivity.class);

        login("test", "test123");
        // Once logged in, calls with a mismatched web_act must start nothing.
        js.buyNow("{\"web_act\":\"6\",\"param\":{\"goods_id\":3,\"goods_sku_sn\":\"3-01\",\"amount\":1}}");
        js.goCommentInput("{\"web_act\":\"6\",\"param\":{\"taid\":\"1\"}}");
        // The condition never holds, so this idles for the full 300 ms, giving any late request
        // time to start a screen before the check.
        idleUntil(() -> false, 300);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
