/* Shop server stand-in: the red envelopes that checkout offers for the checked cart lines. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

final class CheckoutNeedsApi {
    private CheckoutNeedsApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("bonus/bonusForCart", CheckoutNeedsApi::bonusForCart);
    }

    /** The user's envelopes that the lines in data ([{cart_id, amount}]) can use; with showall=all every unused one, marked can_use, under "red". */
    static Object bonusForCart(Req r) {
        JSONObject user = r.user();
        List<JSONObject> lines = OrderApi.price(r, user, r.need("data"), null, null).lines;
        JSONArray out = new JSONArray(), held = user.getJSONArray("red_envelopes");
        for (int i = 0; held != null && i < held.size(); i++) {
            boolean usable = OrderApi.usable(r.store, held.getJSONObject(i), lines);
            if (usable || (r.p("showall") != null && held.getJSONObject(i).getIntValue("used") == 0)) {
                JSONObject b = r.store.bonus(held.getJSONObject(i));
                b.put("u_red_envelope_id", b.get("bonus_id"));
                b.put("can_use", String.valueOf(usable));
                out.add(b);
            }
        }
        if (r.p("showall") == null) {
            return out;
        }
        JSONObject v = new JSONObject();
        v.put("red", out);
        return v;
    }
}
