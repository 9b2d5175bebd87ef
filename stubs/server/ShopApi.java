/* Shop server stand-in: browsing the shop (goods lists, sales, zones, category goods, the category tree, brands and their goods). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShopApi {
    private ShopApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("goods/goodsList", ShopApi::goodsList);
        m.put("goods/guessLike", ShopApi::guessLike);
        m.put("goods/firFunction", ShopApi::sale);
        m.put("goods/appGoodsList", ShopApi::zone);
        m.put("goods/goodsShare", r -> r.p("cat_code") == null ? CommunityApi.shares(r) : categoryGoods(r));
        m.put("goods/goodsCategory", r -> categories(r.store, "0"));
        m.put("category/allParentCategory", r -> categories(r.store, "0"));
        m.put("category/sonCategory", ShopApi::sonCategories);
        m.put("brand/brandList", ShopApi::brands);
        m.put("brand/brandShopList", ShopApi::brandGoods);
        m.put("goods/newShopHome", ShopApi::oldHome);
    }

    /** The goods with these ids, in that order. */
    private static List<JSONObject> goods(Store s, JSONArray ids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : ids) {
            JSONObject g = s.find("goods", "goods_id", id);
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    private static BigDecimal price(JSONObject g) {
        BigDecimal d = g.getBigDecimal("discount_price");
        return d.signum() > 0 ? d : g.getBigDecimal("price");
    }

    /** Sorts in place: by price up or down, or newest first (highest id); any other order keeps the given (sales) order. */
    private static void sort(List<JSONObject> goods, int order, int up, int down, int newest) {
        if (order == up || order == down) {
            Comparator<JSONObject> byPrice = Comparator.comparing(ShopApi::price);
            goods.sort(order == up ? byPrice : byPrice.reversed());
        } else if (order == newest) {
            goods.sort(Comparator.comparing((JSONObject g) -> g.getIntValue("goods_id")).reversed());
        }
    }

    private static ShopServer.Reply page(Req r, List<JSONObject> goods, int count) {
        count = Math.max(1, r.i("count", count));
        int from = (Math.max(1, r.i("page", 1)) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < goods.size() && i < from + count; i++) {
            out.add(r.store.shopGood(goods.get(i).get("goods_id")));
        }
        return ShopServer.Reply.page(out, from + count < goods.size());
    }

    private static JSONObject need(Store s, String key, String idField, String id, String missing) {
        JSONObject o = s.find(key, idField, id);
        if (o == null) {
            throw new ShopServer.Fail(10005, missing);
        }
        return o;
    }

    /** order_type 2 sales, 3/4 price up/down, 5 newest. */
    static Object goodsList(Req r) {
        List<JSONObject> goods = goods(r.store, need(r.store, "lists", "list_id", r.need("list_id"), "清单不存在").getJSONArray("goods"));
        sort(goods, r.i("order_type", 2), 3, 4, 5);
        return page(r, goods, 10);
    }

    /** Up to four other goods, the same first-level category first, leaving out the list the good was shown in. */
    static Object guessLike(Req r) {
        JSONObject good = need(r.store, "goods", "goods_id", r.need("goods_id"), "商品不存在");
        JSONObject list = r.p("list_id") == null ? null : r.store.find("lists", "list_id", r.p("list_id"));
        String cat = good.getString("cat_code").substring(0, 2);
        List<Object> near = new ArrayList<>(), far = new ArrayList<>();
        for (Object o : r.store.list("goods")) {
            JSONObject g = (JSONObject) o;
            if (g != good && (list == null || !list.getJSONArray("goods").contains(g.getString("goods_id")))) {
                (g.getString("cat_code").startsWith(cat) ? near : far).add(r.store.shopGood(g.get("goods_id")));
            }
        }
        near.addAll(far);
        return new JSONArray(near.subList(0, Math.min(4, near.size())));
    }

    /** orderby 0 sales, 2/3 price up/down, 5 newest, 6 the sale's own order. */
    static Object sale(Req r) {
        JSONObject sale = need(r.store, "sales", "type", r.need("type"), "活动不存在");
        List<JSONObject> goods = goods(r.store, sale.getJSONArray("goods"));
        int order = r.i("orderby", 0);
        if (order == 0) {
            goods.sort(Comparator.comparing(g -> r.store.list("goods").indexOf(g)));
        }
        sort(goods, order, 2, 3, 5);
        return page(r, goods, 10);
    }

    /** Each list of the zone with its banner and goods. */
    static Object zone(Req r) {
        JSONObject zone = need(r.store, "zones", "zone_id", r.need("list_id"), "专区不存在");
        JSONArray out = new JSONArray();
        for (Object o : zone.getJSONArray("lists")) {
            JSONObject entry = (JSONObject) o, list = r.store.find("lists", "list_id", entry.get("list_id"));
            JSONObject v = new JSONObject(true);
            v.put("list_id", entry.getIntValue("list_id"));
            v.put("column_name", list.get("list_name"));
            v.put("img_url", entry.get("img_url"));
            JSONArray goods = new JSONArray();
            for (JSONObject g : goods(r.store, list.getJSONArray("goods"))) {
                goods.add(r.store.shopGood(g.get("goods_id")));
            }
            v.put("goods_list", goods);
            out.add(v);
        }
        return out;
    }

    /** The goods under a category code; order_type as goodsList. */
    static Object categoryGoods(Req r) {
        String code = r.need("cat_code");
        List<JSONObject> goods = new ArrayList<>();
        for (Object o : r.store.list("goods")) {
            if (((JSONObject) o).getString("cat_code").startsWith(code)) {
                goods.add((JSONObject) o);
            }
        }
        sort(goods, r.i("order_type", 2), 3, 4, 5);
        return page(r, goods, 10);
    }

    /** The categories under a parent, each with its banner and its children as one group. */
    static JSONArray categories(Store s, String parentId) {
        JSONArray out = new JSONArray();
        for (Object o : s.list("categories")) {
            JSONObject c = (JSONObject) o;
            if (parentId.equals(c.getString("parent_id"))) {
                JSONObject v = new JSONObject(true);
                v.put("cat_id", c.get("cat_id"));
                v.put("cat_name", c.get("cat_name"));
                v.put("cat_code", c.get("cat_code"));
                v.put("new_cover_img", c.get("cover_img"));
                v.put("second_category_img", c.get("cover_img"));
                JSONObject banner = s.find("category_banners", "cat_id", c.get("cat_id"));
                if (banner != null) {
                    v.putAll(banner);
                }
                JSONArray children = categories(s, c.getString("cat_id"));
                if (!children.isEmpty()) {
                    JSONArray groups = new JSONArray();
                    groups.add(children);
                    v.put("second", groups);
                }
                out.add(v);
            }
        }
        return out;
    }

    static Object sonCategories(Req r) {
        need(r.store, "categories", "cat_id", r.need("parent_cat_id"), "分类不存在");
        JSONArray groups = new JSONArray();
        groups.add(categories(r.store, r.p("parent_cat_id")));
        return groups;
    }

    static Object brands(Req r) {
        int count = Math.max(1, r.i("count", 20)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
        JSONArray all = r.store.list("brands"), out = new JSONArray();
        for (int i = from; i < all.size() && i < from + count; i++) {
            out.add(r.store.brandInfo(all.getJSONObject(i).get("brand_id")));
        }
        return ShopServer.Reply.page(out, from + count < all.size());
    }

    static Object brandGoods(Req r) {
        String brandId = need(r.store, "brands", "brand_id", r.need("brand_id"), "品牌不存在").getString("brand_id");
        List<JSONObject> goods = new ArrayList<>();
        for (Object o : r.store.list("goods")) {
            if (brandId.equals(((JSONObject) o).getString("brand_id"))) {
                goods.add((JSONObject) o);
            }
        }
        return page(r, goods, 20);
    }

    /** The older shop home: its rows by now_page_id, counted from 1. */
    static Object oldHome(Req r) {
        JSONArray rows = r.store.list("shop_home"), out = new JSONArray();
        int size = Math.max(1, r.store.data.getIntValue("home_page_size")), from = (Math.max(1, r.i("now_page_id", 1)) - 1) * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        JSONObject items = new JSONObject(true);
        items.put("list", out);
        return new ShopServer.Reply(items, out.size(), from + size < rows.size());
    }

}
