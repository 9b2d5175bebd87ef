package com.velbelio.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Before;

import java.util.TreeMap;

/**
 * The detail and cart tests start logged out with an empty guest cart; the seed user (test /
 * test123) logs in through login/userLogin as the login screens do.
 */
public abstract class ShopTestBase extends AppTestBase {

    @Before
    public void loggedOut() {
        if (LCApplication.isLoggedIn()) {
            app().setUser(null);
        }
        AppUtils.saveCartList(null);
    }

    protected static void login() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", "test");
        params.put("password", "test123");
        NetWebManager.getInstance().request("login/userLogin", params, true, response -> {
            CommonResponse body = com.a.a.a_2.a(response.body, CommonResponse.class);
            LCApplication.getInstance().setUser(com.a.a.a_2.a(body.getItems(), User.class));
        });
        idleUntil(LCApplication::isLoggedIn, 5000);
    }

    protected static JSONObject seedUser() {
        return server.store.find("users", "user_id", "1001");
    }

    /** The seed user's cart on the server, set to the given lines (goods id, SKU, amount). */
    protected static JSONArray serverCart(String... lines) {
        JSONArray cart = new JSONArray();
        for (String line : lines) {
            String[] p = line.split(" ");
            JSONObject l = new JSONObject(true);
            l.put("goods_id", p[0]);
            l.put("goods_sku_sn", p[1]);
            l.put("amount", Integer.parseInt(p[2]));
            l.put("selected", 1);
            cart.add(l);
        }
        synchronized (server.store) {
            seedUser().put("cart", cart);
        }
        return cart;
    }
}
