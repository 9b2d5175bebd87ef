/*
 * Calls a web page's JavaScript bridge directly, the way page script would, with JSON strings that
 * hold web_act and param. For a guest, adds go into the local cart and merge by goods and SKU. For
 * a logged-in user, buy now goes through the server and starts the order screen with the bought
 * line.
 */
package com.velbelio.detail;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velbelio.R;
import com.velbelio.activity.OrderPrepareActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.JavaScriptObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A web page's cart calls through the JavaScript bridge the page gets as window.android. */
public class WebCartTest extends ShopTestBase {

    /**
     * Starts the web page from the host activity, then follows the intent that was started into
     * the WebPageActivity it opened.
     */
    private static WebPageActivity page() {
        Activity host = host();
        AppUtils.startWebPage(host, "http://127.0.0.1:18265/page/topic/1", "春日焕新", "", true);
        return (WebPageActivity) follow(host);
    }

    private static JavaScriptObject bridge(WebPageActivity page) {
        // Robolectric's WebView shadow keeps the objects added as JavaScript interfaces, so the
        // bridge is fetched by its name without running any script.
        return (JavaScriptObject) shadowOf(findWebView(page.getWindow().getDecorView())).getJavascriptInterface("android");
    }

    /**
     * Searches the tree depth first in child order and returns the first WebView, or null when the
     * tree has none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void pageAddsToTheLocalCartAndBuysNowThroughTheServer() {
        JavaScriptObject android = bridge(page());
        android.addCart("{\"web_act\": \"6\", \"param\": {\"goods_id\": 4, \"goods_sku_sn\": \"4-01\", \"amount\": 1}}");
        android.addCart("{\"web_act\": \"6\", \"param\": {\"goods_id\": 4, \"goods_sku_sn\": \"4-01\", \"amount\": 2}}");
        List<CartGood> local = AppUtils.loadCartList();
        // Both adds were for 4-01, so they share one line: amount 1 + 2 = 3.
        assertEquals(1, local.size());
        assertEquals("3", local.get(0).getAmount());

        serverCart();
        login();
        // A new page is opened after login for the buy-now call.
        WebPageActivity page = page();
        bridge(page).buyNow("{\"web_act\": \"3\", \"param\": {\"goods_id\": 7, \"goods_sku_sn\": \"7-01\", \"amount\": 2}}");
        Intent order = null;
        // Buy now answers later, so the test checks the started activities every 50 ms for up to 3
        // s. getNextStartedActivity hands each started intent over only once.
        for (long end = System.currentTimeMillis() + 3000; order == null && System.currentTimeMillis() < end; ) {
            idleUntil(() -> false, 50);
            order = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(OrderPrepareActivity.class.getName(), order.getComponent().getClassName());
        List<CartGood> goods = (List<CartGood>) order.getSerializableExtra("cartgoods");
        assertEquals("2", goods.get(0).getAmount());
        // The server marked the cart line it created as a buy-now line.
        assertEquals(1, server.store.find(seedUser().getJSONArray("cart"), "cart_id", goods.get(0).getCartId()).getIntValue("buy_now"));
    }
}
