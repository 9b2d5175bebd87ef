/* Shop server stand-in: the cart's edits and prices (add, buy now, list with red envelope choice, checks, quantities, gift packs, delete, the guest cart's price and its merge on login, and the old screens' cart calls). A buy-now line stays in the user's cart with "buy_now": 1 for the checkout and is left out of the cart list. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShopCartApi {
    private ShopCartApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("cart/addCart", ShopCartApi::add);
        m.put("cart/cartList", ShopCartApi::list);
        m.put("cart/countCartPrice", ShopCartApi::guestPrice);
        m.put("cart/allCheck", ShopCartApi::allCheck);
        m.put("cart/ediCart", ShopCartApi::edit);
        m.put("cart/delCart", ShopCartApi::delete);
        m.put("cart/newAddCart", ShopCartApi::merge);
        m.put("cart/new", ShopCartApi::oldAdd);
        m.put("cart/new_pay", ShopCartApi::oldBuy);
        m.put("internal/multiapi", ShopCartApi::batch);
    }

    /** The user's cart lines, each given a cart_id the first time it is read. */
    static JSONArray lines(JSONObject user) {
        JSONArray cart = CartApi.cart(user);
        int max = 0;
        for (Object o : cart) {
            max = Math.max(max, ((JSONObject) o).getIntValue("cart_id"));
        }
        for (Object o : cart) {
            if (!((JSONObject) o).containsKey("cart_id")) {
                ((JSONObject) o).put("cart_id", String.valueOf(++max));
            }
        }
        return cart;
    }

    private static List<JSONObject> shown(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : lines(user)) {
            if (((JSONObject) o).getIntValue("buy_now") == 0) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static JSONObject line(Req r, String cartId) {
        JSONObject l = Store.find(lines(r.user()), "cart_id", cartId);
        if (l == null) {
            throw new ShopServer.Fail(10030, "购物车中没有这件商品");
        }
        return l;
    }

    private static JSONObject goods(Store store, Object goodsId) {
        JSONObject g = store.find("goods", "goods_id", goodsId);
        if (g == null) {
            throw new ShopServer.Fail(10004, "商品不存在");
        }
        return g;
    }

    private static JSONObject sku(JSONObject g, Object sn) {
        JSONObject s = Store.find(g.getJSONArray("skus"), "goods_sku_sn", sn);
        if (s == null) {
            throw new ShopServer.Fail(10031, "请选择商品规格");
        }
        return s;
    }

    private static int number(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new ShopServer.Fail(10001, "参数错误 " + what);
        }
    }

    private static void checkStock(JSONObject sku, int amount) {
        if (amount < 1) {
            throw new ShopServer.Fail(10001, "请选择购买数量");
        }
        if (amount > sku.getIntValue("amount")) {
            throw new ShopServer.Fail(10020, "库存不足");
        }
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static double packFeeOne(Store store) {
        JSONObject wrap = store.data.getJSONObject("gift_wrap");
        return wrap == null ? 0 : GoodsApi.price(wrap.getString("pack_fee_one"));
    }

    /** A cart line as the app's CartGood reads it. */
    private static JSONObject view(Store store, JSONObject l) {
        JSONObject g = goods(store, l.get("goods_id")), sku = sku(g, l.get("goods_sku_sn")), v = new JSONObject(true);
        JSONObject brand = store.find("brands", "brand_id", g.get("brand_id"));
        boolean gift = GoodsApi.giftable(store, g.get("goods_id"));
        int packNum = gift ? l.getIntValue("pack_num") : 0;
        double unit = OrderApi.unitPrice(store, g, sku).doubleValue(), fee = packFeeOne(store);
        v.put("cart_id", l.get("cart_id"));
        v.put("goods_id", g.get("goods_id"));
        v.put("goods_name", g.get("goods_name"));
        v.put("goods_img_icon", g.get("goods_image"));
        v.put("brand_id", g.get("brand_id"));
        v.put("brand_name", brand == null ? "" : brand.get("brand_name"));
        v.put("goods_sku_sn", sku.get("goods_sku_sn"));
        v.put("attribute", sku.get("type_keys"));
        v.put("amount", l.getString("amount"));
        v.put("goods_stock", sku.getString("amount"));
        v.put("is_check", l.getIntValue("selected") == 1 ? "1" : "0");
        v.put("is_delete", "0");
        v.put("is_furniture", "0");
        v.put("is_gift", gift ? "1" : "0");
        v.put("pack_num", String.valueOf(packNum));
        v.put("pack_fee_one", gift ? money(fee) : "0.00");
        v.put("pack_fee", money(packNum * fee));
        v.put("pay_note", l.getString("pay_note") == null ? "" : l.getString("pay_note"));
        v.put("wrapper_id", l.getString("wrapper_id") == null ? "0" : l.getString("wrapper_id"));
        v.put("shop_price", sku.get("price"));
        JSONObject promotion = new JSONObject(true);
        promotion.put("discount_price", unit < GoodsApi.price(sku.getString("price")) ? money(unit) : "");
        promotion.put("promotion_imgurl", "");
        v.put("promotion", promotion);
        return v;
    }

    /** The user's red envelopes that checkout would take for these lines (cat_code, price, amount), largest first. */
    private static List<JSONObject> usable(Store store, JSONObject user, List<JSONObject> lines) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray held = user == null ? null : user.getJSONArray("red_envelopes");
        for (int i = 0; held != null && i < held.size(); i++) {
            if (OrderApi.usable(store, held.getJSONObject(i), lines)) {
                out.add(held.getJSONObject(i));
            }
        }
        out.sort((a, b) -> Double.compare(GoodsApi.price(store.bonus(b).getString("red_money")), GoodsApi.price(store.bonus(a).getString("red_money"))));
        return out;
    }

    /** The cart model CartListModel reads: the lines, the prices of the checked ones, and the red envelope used (use_red 1: the one chosen by checked_red_id, else the largest usable). */
    private static JSONObject model(Req r, List<JSONObject> rows, JSONObject user) {
        double total = 0, goodsFee = 0, packFee = 0;
        JSONArray goodsInfo = new JSONArray();
        List<JSONObject> checked = new ArrayList<>();
        for (JSONObject l : rows) {
            JSONObject v = view(r.store, l);
            goodsInfo.add(v);
            if ("1".equals(v.getString("is_check"))) {
                int amount = v.getIntValue("amount");
                String discount = v.getJSONObject("promotion").getString("discount_price"), unit = discount.isEmpty() ? v.getString("shop_price") : discount;
                total += GoodsApi.price(v.getString("shop_price")) * amount;
                goodsFee += GoodsApi.price(unit) * amount;
                packFee += GoodsApi.price(v.getString("pack_fee"));
                JSONObject line = new JSONObject();
                line.put("cat_code", goods(r.store, l.get("goods_id")).get("cat_code"));
                line.put("price", unit);
                line.put("amount", amount);
                checked.add(line);
            }
        }
        List<JSONObject> usable = usable(r.store, user, checked);
        JSONObject used = null;
        if ("1".equals(r.p("use_red")) && !usable.isEmpty()) {
            used = r.p("checked_red_id") == null ? usable.get(0) : Store.find(new JSONArray(new ArrayList<Object>(usable)), "bonus_id", r.p("checked_red_id"));
        }
        double red = used == null ? 0 : GoodsApi.price(r.store.bonus(used).getString("red_money"));
        JSONObject price = new JSONObject(true);
        price.put("total_fee", money(total));
        price.put("promotion_fee_discount", money(total - goodsFee));
        price.put("promotion_fee_full_cut", money(0));
        price.put("package_fee", money(packFee));
        price.put("save_fee", money(total - goodsFee + Math.min(red, goodsFee + packFee)));
        price.put("pay_fee", money(goodsFee + packFee));
        price.put("new_pay_fee", money(Math.max(0, goodsFee + packFee - red)));
        JSONObject v = new JSONObject(true);
        v.put("goodsInfo", goodsInfo);
        v.put("price_info", price);
        v.put("is_show_tips", used != null || !usable.isEmpty() ? "1" : "0");
        if (used != null || !usable.isEmpty()) {
            JSONObject tips = new JSONObject(true), b = used == null ? null : r.store.bonus(used);
            tips.put("content", b != null ? "已使用红包“" + b.getString("name") + "”，减" + b.getString("red_money") + "元"
                    : "有" + usable.size() + "个红包可用");
            if (b != null) {
                tips.put("bonus_id", b.get("bonus_id"));
                tips.put("red_id_one", b.get("bonus_id"));
                tips.put("red_money", b.get("red_money"));
                tips.put("access_quotas", b.get("access_quotas"));
                tips.put("name", b.get("name"));
            }
            v.put("red_tips", tips);
        }
        return v;
    }

    /** Adds to a line of the same good and SKU, or a new checked line. */
    private static JSONObject addLine(Store store, JSONObject user, String goodsId, String sn, int amount) {
        JSONObject sku = sku(goods(store, goodsId), sn);
        for (JSONObject l : shown(user)) {
            if (goodsId.equals(l.getString("goods_id")) && sn.equals(l.getString("goods_sku_sn"))) {
                checkStock(sku, l.getIntValue("amount") + amount);
                l.put("amount", l.getIntValue("amount") + amount);
                l.put("selected", 1);
                return l;
            }
        }
        checkStock(sku, amount);
        JSONObject l = new JSONObject(true);
        l.put("goods_id", goodsId);
        l.put("goods_sku_sn", sn);
        l.put("amount", amount);
        l.put("selected", 1);
        lines(user).add(0, l);
        lines(user);
        return l;
    }

    /** The one pending buy-now line of the user, replacing an earlier one. */
    private static JSONObject buyNowLine(Store store, JSONObject user, String goodsId, String sn, int amount) {
        JSONObject g = goods(store, goodsId), sku = sku(g, sn), second = GoodsApi.second(store, goodsId);
        checkStock(sku, amount);
        if (second != null && second.getIntValue("per_limit") > 0 && amount > second.getIntValue("per_limit")) {
            throw new ShopServer.Fail(10021, "超出秒杀限购数量");
        }
        lines(user).removeIf(o -> ((JSONObject) o).getIntValue("buy_now") == 1);
        JSONObject l = new JSONObject(true);
        l.put("goods_id", goodsId);
        l.put("goods_sku_sn", sn);
        l.put("amount", amount);
        l.put("selected", 1);
        l.put("buy_now", 1);
        lines(user).add(l);
        lines(user);
        return l;
    }

    static Object add(Req r) {
        JSONObject user = r.user();
        String goodsId = r.need("goods_id"), sn = r.need("goods_sku_sn");
        int amount = number(r.need("amount"), "amount");
        if ("1".equals(r.p("buyNow"))) {
            List<JSONObject> rows = new ArrayList<>();
            rows.add(buyNowLine(r.store, user, goodsId, sn, amount));
            return model(r, rows, user);
        }
        return view(r.store, addLine(r.store, user, goodsId, sn, amount));
    }

    static Object list(Req r) {
        JSONObject user = r.user();
        return model(r, shown(user), user);
    }

    static Object guestPrice(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : JSON.parseArray(r.need("cart_array"))) {
            JSONObject in = (JSONObject) o, l = new JSONObject(true);
            l.put("goods_id", in.get("goods_id"));
            l.put("goods_sku_sn", in.get("goods_sku_sn"));
            l.put("amount", number(in.getString("amount"), "amount"));
            l.put("selected", "0".equals(in.getString("is_check")) ? 0 : 1);
            l.put("pack_num", in.getString("pack_num") == null ? 0 : number(in.getString("pack_num"), "pack_num"));
            rows.add(l);
        }
        return model(r, rows, null);
    }

    static Object allCheck(Req r) {
        int check = "1".equals(r.need("is_check")) ? 1 : 0;
        for (JSONObject l : shown(r.user())) {
            l.put("selected", check);
        }
        return null;
    }

    static Object edit(Req r) {
        JSONObject l = line(r, r.need("cart_id")), g = goods(r.store, l.get("goods_id"));
        int amount = number(r.p("goodsNum", l.getString("amount")), "goodsNum");
        int packNum = number(r.p("pack_num", "0"), "pack_num");
        checkStock(sku(g, l.get("goods_sku_sn")), amount);
        if (packNum > 0 && !GoodsApi.giftable(r.store, g.get("goods_id"))) {
            throw new ShopServer.Fail(10032, "该商品不支持礼品包装");
        }
        if (packNum > amount) {
            throw new ShopServer.Fail(10033, "包装数量不能超过购买数量");
        }
        l.put("amount", amount);
        l.put("selected", "0".equals(r.p("is_check")) ? 0 : 1);
        l.put("pack_num", packNum);
        l.put("wrapper_id", r.p("wrapper_id", "0"));
        l.put("pay_note", r.p("pay_note", ""));
        return null;
    }

    static Object delete(Req r) {
        lines(r.user()).remove(line(r, r.need("cart_id")));
        return null;
    }

    static Object merge(Req r) {
        JSONObject user = r.user();
        for (Object o : JSON.parseArray(r.need("cart_array"))) {
            JSONObject in = (JSONObject) o;
            JSONObject l = addLine(r.store, user, in.getString("goods_id"), in.getString("goods_sku_sn"), number(in.getString("amount"), "amount"));
            l.put("selected", "0".equals(in.getString("is_check")) ? 0 : 1);
            if (in.getIntValue("pack_num") > 0) {
                l.put("pack_num", in.getIntValue("pack_num"));
                l.put("pay_note", in.getString("pay_note"));
            }
        }
        return model(r, shown(user), user);
    }

    /** The good whose SKU carries this sku_sn (the old screens send only the SKU). */
    private static JSONObject goodsOfSku(Store store, String sn) {
        for (Object o : store.list("goods")) {
            if (Store.find(((JSONObject) o).getJSONArray("skus"), "goods_sku_sn", sn) != null) {
                return (JSONObject) o;
            }
        }
        throw new ShopServer.Fail(10031, "请选择商品规格");
    }

    static Object oldAdd(Req r) {
        String sn = r.need("sku_sn");
        JSONObject l = addLine(r.store, r.user(), goodsOfSku(r.store, sn).getString("goods_id"), sn, number(r.need("amount"), "amount"));
        return view(r.store, l);
    }

    static Object oldBuy(Req r) {
        String sn = r.need("sku_sn");
        JSONObject g = goodsOfSku(r.store, sn), sku = sku(g, sn);
        JSONObject l = buyNowLine(r.store, r.user(), g.getString("goods_id"), sn, number(r.need("amount"), "amount"));
        JSONObject v = new JSONObject(true);
        v.put("id", l.get("cart_id"));
        v.put("sku_id", sn);
        v.put("goods_name", g.get("goods_name"));
        v.put("goods_image", g.get("goods_image"));
        v.put("price", money(OrderApi.unitPrice(r.store, g, sku).doubleValue()));
        v.put("amount", l.getIntValue("amount"));
        v.put("pack_fee", money(packFeeOne(r.store)));
        v.put("gift", GoodsApi.giftable(r.store, g.get("goods_id")));
        return v;
    }

    /** The old cart editor's batch: ["POST", "cart/{id}", {sku_sn, amount}] changes a line, ["POST", "cart/{id}/delete", {}] removes one. */
    static Object batch(Req r) {
        JSONObject user = r.user();
        JSONArray results = new JSONArray();
        for (Object o : JSON.parseArray(r.need("apis"))) {
            JSONArray call = (JSONArray) o;
            String[] path = call.getString(1).split("/");
            JSONObject l = path.length < 2 ? null : Store.find(lines(user), "cart_id", path[1]);
            if (!"cart".equals(path[0]) || l == null) {
                throw new ShopServer.Fail(10030, "购物车中没有这件商品");
            }
            if (path.length > 2 && "delete".equals(path[2])) {
                lines(user).remove(l);
            } else {
                JSONObject p = call.getJSONObject(2);
                int amount = number(p.getString("amount"), "amount");
                checkStock(sku(goods(r.store, l.get("goods_id")), p.getString("sku_sn")), amount);
                l.put("goods_sku_sn", p.getString("sku_sn"));
                l.put("amount", amount);
            }
            results.add(call.getString(1));
        }
        return results;
    }
}
