/* Shop server stand-in: the calls of other areas that checkout needs (the cart list, the red envelopes for the checked lines), answered plainly until those areas' own endpoints are there; registered only where no other handler has the path. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

final class CheckoutNeedsApi {
    private CheckoutNeedsApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.putIfAbsent("cart/cartList", CheckoutNeedsApi::cartList);
        m.putIfAbsent("bonus/bonusForCart", CheckoutNeedsApi::bonusForCart);
    }

    static Object cartList(Req r) {
        JSONArray goodsInfo = new JSONArray();
        for (Object o : OrderApi.cart(r.store, r.user())) {
            JSONObject line = (JSONObject) o, goods = r.store.find("goods", "goods_id", line.get("goods_id"));
            JSONObject sku = OrderApi.sku(goods, line.get("goods_sku_sn")), brand = r.store.find("brands", "brand_id", goods.get("brand_id"));
            JSONObject promotion = new JSONObject(true);
            promotion.put("discount_price", OrderApi.dec(sku.get("discount_price")).signum() > 0 ? sku.get("discount_price") : "");
            promotion.put("promotion_imgurl", "");
            JSONObject v = new JSONObject(true);
            v.put("cart_id", line.get("cart_id"));
            v.put("goods_id", goods.get("goods_id"));
            v.put("goods_name", goods.get("goods_name"));
            v.put("goods_img_icon", goods.get("goods_image"));
            v.put("goods_sku_sn", sku.get("goods_sku_sn"));
            v.put("attribute", sku.get("type_keys"));
            v.put("goods_stock", String.valueOf(sku.getIntValue("amount")));
            v.put("brand_id", goods.get("brand_id"));
            v.put("brand_name", brand == null ? "" : brand.get("brand_name"));
            v.put("amount", line.getString("amount"));
            v.put("shop_price", sku.get("price"));
            v.put("promotion", promotion);
            v.put("is_check", line.getIntValue("selected") == 1 ? "1" : "0");
            v.put("is_delete", "0");
            v.put("is_gift", "0");
            v.put("is_furniture", "0");
            v.put("pack_num", "0");
            v.put("pack_fee", "0.00");
            v.put("pack_fee_one", "0.00");
            v.put("wrapper_id", "0");
            v.put("pay_note", "");
            goodsInfo.add(v);
        }
        JSONObject v = new JSONObject(true);
        v.put("goodsInfo", goodsInfo);
        v.put("is_show_tips", "0");
        v.put("red_tips", "");
        return v;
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
                b.put("u_red_envelope_id", b.remove("red_envelope_id"));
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
