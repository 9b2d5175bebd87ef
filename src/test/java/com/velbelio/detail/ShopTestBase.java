/*
 * Shared helpers for the detail and cart tests: a bare host activity to start screens from, a
 * check of the next started intent, a forced scroll to a list's end, and access to the seed user's
 * record and server cart in the test server's store.
 */
package com.velbelio.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.NetWebManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The detail and cart tests start logged out with an empty guest cart; the seed user (test /
 * test123) logs in through login/userLogin as the login screens do.
 */
public abstract class ShopTestBase extends AppTestBase {

    /** A plain screen to start the app's intents from, as the screen before would. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the activity started last, which must be for the given screen. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        // Takes the intent off the started queue, so successive calls check successive starts; a
        // null intent fails the comparison instead of throwing.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Scrolls the list to its last row and lays it out, so the footer's views are shown. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // Measuring and laying out at the list's current size turns the newly selected rows into
        // child views at once, so getChildAt and findViewById can reach them.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    protected static JSONObject seedUser() {
        return server.store.find("users", "user_id", "1001");
    }

    /** The seed user's cart on the server, set to the given lines (goods id, SKU, amount) with cart ids 1, 2, ... */
    protected static JSONArray serverCart(String... lines) {
        JSONArray cart = new JSONArray();
        for (String line : lines) {
            String[] p = line.split(" ");
            // The ordered JSONObject keeps its fields in insertion order. Example: "3 3-01 2" as
            // the first line gives cart_id "1", goods_id "3", goods_sku_sn "3-01", amount 2,
            // selected 1.
            JSONObject l = new JSONObject(true);
            l.put("cart_id", String.valueOf(cart.size() + 1));
            l.put("goods_id", p[0]);
            l.put("goods_sku_sn", p[1]);
            l.put("amount", Integer.parseInt(p[2]));
            l.put("selected", 1);
            cart.add(l);
        }
        synchronized (server.store) {
            // The same array is returned, so tests can read back the server's changes to it; with
            // no lines the cart is empty.
            seedUser().put("cart", cart);
        }
        return cart;
    }
}
