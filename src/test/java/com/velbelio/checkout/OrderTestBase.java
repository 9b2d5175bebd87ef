/*
 * Shared setup and helpers for checkout tests. Each test starts logged in with no toasts recorded.
 * The helpers read the user's cart through the API, seed or fetch records in the test server's
 * store under its lock, and relay clicks, activity results, dialogs and toasts through
 * Robolectric's shadows.
 */
package com.velbelio.checkout;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.velbelio.AppTestBase;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CartGood;
import com.velbelio.model.CartListModel;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout and order tests: the seed user (test / test123) logged in as the login screen does it.
 */
public abstract class OrderTestBase extends AppTestBase {
    @Before
    public void logIn() {
        login();
        // Cleared after logging in, so toast() reports only what the test itself caused.
        ShadowToast.reset();
    }

    /** The checked lines of the user's cart, as the cart screen hands them to checkout. */
    protected static List<CartGood> checkedCartGoods() {
        ApiResponse response = call("cart/cartList", null, true);
        // The cart arrives wrapped in the response's items, so it is parsed twice: the envelope
        // first, then items as the cart model.
        CartListModel cart = JSON.parseObject(JSON.parseObject(response.body, CommonResponse.class).getItems(), CartListModel.class);
        List<CartGood> checked = new ArrayList<>();
        for (CartGood good : cart.getGoodsInfoList()) {
            // A line counts as checked only when isCheck is "1".
            if (good.getIsCheck().equals("1")) {
                checked.add(good);
            }
        }
        return checked;
    }

    /** The seed user's shipping address (one is added when they have none yet), as the address screens keep it. */
    protected static JSONObject address() {
        // Returns the store's own record, not a copy; holding the lock keeps the server from
        // changing the list between the search and the add.
        synchronized (server.store) {
            for (Object o : server.store.list("addresses")) {
                if ("1001".equals(((JSONObject) o).getString("user_id"))) {
                    return (JSONObject) o;
                }
            }
            JSONObject a = JSON.parseObject("{\"address_id\": \"801\", \"user_id\": \"1001\", \"consignee\": \"李明\", \"mobile\": \"13800000000\","
                    + " \"province\": \"上海市\", \"city\": \"上海市\", \"district\": \"徐汇区\", \"address\": \"漕溪北路 88 号\", \"is_default\": \"1\"}");
            server.store.list("addresses").add(a);
            return a;
        }
    }

    /** A seed order of the user, as the server holds it now. */
    protected static JSONObject order(String orderId) {
        synchronized (server.store) {
            // A clone, so later server changes leave the returned order as it was at the time of
            // the call.
            return server.store.find("orders", "order_id", orderId).clone();
        }
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Hands a finished child's result back to the screen that started it, as the system does. */
    protected static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing; its launch intent identifies the pending request,
        // so the parent receives the child's result code and data.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the shown dialog is the one holding the view (a payment's result dialog), and returns it. */
    protected static Dialog dialogWith(int viewId) {
        // Waits up to 10000, since an earlier dialog, such as a progress dialog, may still be the
        // latest one.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(viewId) != null, 10000);
        return latestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
