/* Shop server stand-in: the logged-in user's cart. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class CartApi {
    private CartApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("cart/cartTotalNum", CartApi::totalNum);
    }

    static JSONArray cart(JSONObject user) {
        JSONArray c = user.getJSONArray("cart");
        if (c == null) {
            c = new JSONArray();
            user.put("cart", c);
        }
        return c;
    }

    static Object totalNum(Req r) {
        int n = 0;
        for (Object line : cart(r.user())) {
            n += ((JSONObject) line).getIntValue("buy_now") == 1 ? 0 : ((JSONObject) line).getIntValue("amount");
        }
        JSONObject v = new JSONObject();
        v.put("cartNum", n);
        return v;
    }
}
