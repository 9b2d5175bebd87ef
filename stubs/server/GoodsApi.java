/* Shop server stand-in: a good's detail (shop goods and outside goods), guess-you-like, evaluations, comments on outside goods, favourites and claiming a red envelope. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoodsApi {
    private GoodsApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("goods/goodsDetail", GoodsApi::detail);
        m.put("goods/allGoodsEvaluate", GoodsApi::evaluations);
        m.put("comments/goods", GoodsApi::comments);
        m.put("goods/goodsComment", GoodsApi::addComment);
        m.put("goods/delComment", GoodsApi::deleteComment);
        m.put("user/collectionGoods", GoodsApi::like);
        m.put("user/userCollection", GoodsApi::favorites);
    }

    static Object detail(Req r) {
        String id = r.need("goods_id");
        JSONObject g = r.store.find("goods", "goods_id", id), user = r.optUser();
        if (g == null) {
            return outsideDetail(r, id, user);
        }
        JSONObject v = r.store.shopGood(id), second = second(r.store, id);
        v.put("goods_desc", g.get("goods_intro"));
        v.put("images_item", g.get("images"));
        v.put("discount_price", price(g.getString("discount_price")) > 0 ? g.get("discount_price") : "");
        v.put("page_code", r.p("page_code", ""));
        JSONObject video = r.store.find("goods_videos", "goods_id", id);
        v.put("goods_video", video == null ? "" : video.get("video_url"));
        v.put("like_count", String.valueOf(likeCount(r.store, id)));
        v.put("liked", liked(r.store, user, id) ? "1" : "0");
        v.put("is_gift", giftable(r.store, id) ? "1" : "0");
        v.put("is_over_sears_goods", 0);
        v.put("brand_info", r.store.brandInfo(g.get("brand_id")));
        JSONArray infos = new JSONArray();
        infos.add(info(0, "text", g.get("selling_points")));
        infos.add(info(0, "text", g.get("goods_intro")));
        for (Object img : g.getJSONArray("images")) {
            infos.add(info(1, "img", img));
        }
        v.put("goods_infos", infos);
        if (second != null) {
            JSONObject s = new JSONObject(true);
            s.put("is_second_goods", "1");
            for (String k : new String[]{"prepare_start_time", "start_time", "end_time"}) {
                s.put(k, second.get(k));
            }
            v.put("second_info", s);
            v.put("discount_price", second.get("second_price"));
        }
        Map<String, List<String>> types = skuTypes(g);
        JSONArray typeList = new JSONArray(), invs = new JSONArray();
        int t = 0;
        for (Map.Entry<String, List<String>> e : types.entrySet()) {
            JSONObject type = new JSONObject(true);
            type.put("type_id", String.valueOf(++t));
            type.put("type_name", e.getKey());
            type.put("is_color", e.getKey().equals("颜色") ? 1 : 0);
            JSONArray attrs = new JSONArray();
            for (int a = 0; a < e.getValue().size(); a++) {
                JSONObject attr = new JSONObject(true);
                attr.put("attr_id", String.valueOf(a + 1));
                attr.put("attr_name", e.getValue().get(a));
                attr.put("img_path", g.get("goods_image"));
                attrs.add(attr);
            }
            type.put("attr_list", attrs);
            typeList.add(type);
        }
        for (Object o : g.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o, inv = new JSONObject(true);
            StringBuilder typeKeys = new StringBuilder(), attrKeys = new StringBuilder();
            List<String> names = new ArrayList<>(types.keySet());
            for (String pair : sku.getString("type_keys").split(",")) {
                String[] kv = pair.split(":");
                typeKeys.append(typeKeys.length() == 0 ? "" : ",").append(names.indexOf(kv[0]) + 1);
                attrKeys.append(attrKeys.length() == 0 ? "" : ",").append(types.get(kv[0]).indexOf(kv[1]) + 1);
            }
            inv.put("goods_sku_sn", sku.get("goods_sku_sn"));
            inv.put("type_keys", typeKeys.toString());
            inv.put("attr_keys", attrKeys.toString());
            inv.put("price", sku.get("price"));
            inv.put("discount_price", second != null ? second.get("second_price") : price(sku.getString("discount_price")) > 0 ? sku.get("discount_price") : "");
            inv.put("amount", sku.get("amount"));
            inv.put("is_default", sku.get("is_default"));
            inv.put("is_second_sku", second != null ? "1" : "0");
            inv.put("second_per_limit", second != null ? second.getString("per_limit") : "0");
            invs.add(inv);
        }
        boolean inStock = false;
        for (Object o : g.getJSONArray("skus")) {
            inStock |= ((JSONObject) o).getIntValue("amount") > 0;
        }
        v.put("able_buy", inStock ? 1 : 0);
        v.put("able_buy_note", inStock ? "" : "商品已售罄");
        v.put("sku_info_list", typeList);
        v.put("sku_inv_list", invs);
        JSONArray red = new JSONArray();
        for (Object o : r.store.list("red_envelopes")) {
            JSONObject e = (JSONObject) o;
            if (Store.within(e.getString("send_start_time"), e.getString("send_end_time"))) {
                red.add(redEnvelope(r.store, e, user));
            }
        }
        v.put("red_envelopes", red);
        JSONArray evaluations = evaluationsOf(r.store, id);
        v.put("goods_evaluate_json", evaluations.isEmpty() ? new JSONArray() : evaluations.get(0));
        return v;
    }

    private static Object outsideDetail(Req r, String id, JSONObject user) {
        JSONObject g = r.store.find("outside_goods", "goods_id", id);
        if (g == null) {
            throw new ShopServer.Fail(10004, "商品不存在");
        }
        JSONObject owner = r.store.find("users", "user_id", g.get("owner_id")), v = new JSONObject(true);
        for (String k : new String[]{"goods_id", "goods_name", "goods_image", "goods_desc", "goods_url", "price", "owner_id", "rec_reason"}) {
            v.put(k, g.get(k));
        }
        v.put("images_item", g.get("images"));
        v.put("owner_name", owner.get("nickname"));
        v.put("owner_image", owner.get("avatar"));
        v.put("is_daren", owner.getString("is_daren") == null ? "0" : owner.getString("is_daren"));
        v.put("like_count", String.valueOf(likeCount(r.store, id)));
        v.put("liked", liked(r.store, user, id) ? "1" : "0");
        v.put("sale_by", "outside");
        return v;
    }

    private static JSONObject info(int type, String key, Object value) {
        JSONObject content = new JSONObject(true), info = new JSONObject(true);
        content.put(key, value);
        info.put("type", type);
        info.put("content", content);
        return info;
    }

    /** The good's SKU types in order, each with its attribute names, from the "type:attr,type:attr" keys of its SKUs. */
    private static Map<String, List<String>> skuTypes(JSONObject g) {
        Map<String, List<String>> types = new LinkedHashMap<>();
        for (Object o : g.getJSONArray("skus")) {
            for (String pair : ((JSONObject) o).getString("type_keys").split(",")) {
                String[] kv = pair.split(":");
                List<String> attrs = types.computeIfAbsent(kv[0], k -> new ArrayList<>());
                if (!attrs.contains(kv[1])) {
                    attrs.add(kv[1]);
                }
            }
        }
        return types;
    }

    static double price(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The flash sale a good is in now or is announced for (from its prepare time to its end), or null. */
    static JSONObject second(Store store, Object goodsId) {
        JSONObject s = store.find("seconds", "goods_id", goodsId);
        return s != null && Store.within(s.getString("prepare_start_time"), s.getString("end_time")) ? s : null;
    }

    static boolean giftable(Store store, Object goodsId) {
        JSONObject wrap = store.data.getJSONObject("gift_wrap");
        return wrap != null && wrap.getJSONArray("goods").contains(String.valueOf(goodsId));
    }

    private static int likeCount(Store store, String goodsId) {
        int n = 0;
        for (Object o : store.list("favorites")) {
            n += goodsId.equals(((JSONObject) o).getString("goods_id")) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject favorite(Store store, JSONObject user, String goodsId) {
        for (Object o : store.list("favorites")) {
            JSONObject f = (JSONObject) o;
            if (user != null && goodsId.equals(f.getString("goods_id")) && user.getString("user_id").equals(f.getString("user_id"))) {
                return f;
            }
        }
        return null;
    }

    private static boolean liked(Store store, JSONObject user, String goodsId) {
        return favorite(store, user, goodsId) != null;
    }

    private static JSONObject redEnvelope(Store store, JSONObject e, JSONObject user) {
        JSONObject held = null;
        JSONArray heldList = user == null ? null : user.getJSONArray("red_envelopes");
        for (int i = 0; heldList != null && i < heldList.size(); i++) {
            JSONObject h = heldList.getJSONObject(i);
            if (e.getString("red_envelope_id").equals(h.getString("red_envelope_id"))
                    && (held == null || Store.within(h.getString("use_start_time"), h.getString("use_end_time")))) {
                held = h;
            }
        }
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"red_envelope_id", "red_envelope_name", "red_envelope_money", "access_quotas", "use_note", "use_type", "send_start_time", "send_end_time", "access_days"}) {
            v.put(k, e.get(k));
        }
        v.put("use_end_time", held != null ? held.get("use_end_time") : Store.time(System.currentTimeMillis() + e.getIntValue("access_days") * Store.DAY));
        v.put("is_get", held != null ? 1 : 0);
        return v;
    }

    private static JSONObject images(Object url) {
        JSONObject images = new JSONObject(true);
        for (String k : new String[]{"orig", "mid", "tmb", "self_img"}) {
            images.put(k, url);
        }
        return images;
    }

    private static JSONArray evaluationsOf(Store store, String goodsId) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : store.list("goods_evaluations")) {
            if (goodsId.equals(((JSONObject) o).getString("goods_id"))) {
                found.add((JSONObject) o);
            }
        }
        found.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
        JSONArray out = new JSONArray();
        for (JSONObject e : found) {
            JSONObject user = store.find("users", "user_id", e.get("user_id")), v = new JSONObject(true);
            v.put("head_img", images(user.get("avatar")));
            v.put("user_name", user.get("nickname"));
            for (String k : new String[]{"goods_score", "tags", "content", "add_time"}) {
                v.put(k, e.get(k));
            }
            JSONArray imgs = new JSONArray();
            for (Object img : e.getJSONArray("imgs")) {
                JSONObject i = new JSONObject();
                i.put("origin_img", img);
                imgs.add(i);
            }
            v.put("imgs", imgs);
            if (e.getJSONObject("video") != null) {
                v.put("video", e.getJSONObject("video"));
            }
            out.add(v);
        }
        return out;
    }

    /** One page of a list: page from 1, count per page. */
    static ShopServer.Reply page(Req r, List<?> all, int defaultCount) {
        int count = Math.max(1, r.i("count", defaultCount)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
        List<?> items = all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
        return ShopServer.Reply.page(new JSONArray(new ArrayList<Object>(items)), from + count < all.size());
    }

    static Object evaluations(Req r) {
        return page(r, evaluationsOf(r.store, r.need("goods_id")), 10);
    }

    static Object comments(Req r) {
        String goodsId = r.need("goods_id");
        List<Object> out = new ArrayList<>();
        for (Object o : r.store.list("goods_comments")) {
            JSONObject c = (JSONObject) o;
            if (goodsId.equals(c.getString("goods_id"))) {
                JSONObject user = r.store.find("users", "user_id", c.get("user_id")), v = new JSONObject(true);
                JSONObject parent = r.store.find("users", "user_id", c.get("parent_uid"));
                v.put("comment_id", c.get("comment_id"));
                v.put("user_id", c.get("user_id"));
                v.put("user_name", user.get("nickname"));
                v.put("user_image", user.get("avatar"));
                v.put("parent_uid", c.getIntValue("parent_uid"));
                v.put("parent_user_name", parent == null ? "" : parent.get("nickname"));
                v.put("msg", c.get("msg"));
                v.put("create_time", c.get("create_time"));
                out.add(v);
            }
        }
        return page(r, out, 3);
    }

    static Object addComment(Req r) {
        JSONObject user = r.user();
        String goodsId = r.need("goods_id"), msg = r.need("content");
        if (r.store.find("goods", "goods_id", goodsId) == null && r.store.find("outside_goods", "goods_id", goodsId) == null) {
            throw new ShopServer.Fail(10004, "商品不存在");
        }
        JSONArray all = r.store.list("goods_comments");
        int id = 0;
        for (Object o : all) {
            id = Math.max(id, ((JSONObject) o).getIntValue("comment_id"));
        }
        JSONObject c = new JSONObject(true);
        c.put("comment_id", String.valueOf(id + 1));
        c.put("goods_id", goodsId);
        c.put("user_id", user.get("user_id"));
        c.put("parent_id", r.p("parent_id", "0"));
        c.put("parent_uid", r.p("parent_uid", "0"));
        c.put("msg", msg);
        c.put("create_time", Store.time(System.currentTimeMillis()));
        all.add(c);
        return c;
    }

    static Object deleteComment(Req r) {
        JSONObject user = r.user(), c = r.store.find("goods_comments", "comment_id", r.need("comment_id"));
        if (c == null || !c.getString("user_id").equals(user.getString("user_id"))) {
            throw new ShopServer.Fail(10005, "只能删除自己的评论");
        }
        r.store.list("goods_comments").remove(c);
        return null;
    }

    static Object like(Req r) {
        JSONObject user = r.user();
        String goodsId = r.need("goods_id"), liked = r.need("liked");
        if (r.store.find("goods", "goods_id", goodsId) == null && r.store.find("outside_goods", "goods_id", goodsId) == null) {
            throw new ShopServer.Fail(10004, "商品不存在");
        }
        JSONObject f = favorite(r.store, user, goodsId);
        if (liked.equals("1") && f == null) {
            f = new JSONObject(true);
            f.put("user_id", user.get("user_id"));
            f.put("goods_id", goodsId);
            f.put("add_time", Store.time(System.currentTimeMillis()));
            r.store.list("favorites").add(f);
        } else if (liked.equals("2") && f != null) {
            r.store.list("favorites").remove(f);
        }
        JSONObject v = new JSONObject(true);
        v.put("liked", liked.equals("1") ? "1" : "0");
        v.put("like_count", String.valueOf(likeCount(r.store, goodsId)));
        return v;
    }

    static Object favorites(Req r) {
        String uid = r.user().getString("user_id");
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : r.store.list("favorites")) {
            if (uid.equals(((JSONObject) o).getString("user_id"))) {
                mine.add((JSONObject) o);
            }
        }
        java.util.Collections.reverse(mine);
        mine.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
        List<Object> out = new ArrayList<>();
        for (JSONObject f : mine) {
            JSONObject g = r.store.find("goods", "goods_id", f.get("goods_id")), outside = null;
            if (g == null) {
                outside = r.store.find("outside_goods", "goods_id", f.get("goods_id"));
            }
            JSONObject from = g != null ? g : outside, info = new JSONObject(true), v = new JSONObject(true);
            info.put("goods_name", from.get("goods_name"));
            info.put("is_outter", g != null ? 0 : 1);
            info.put("goods_desc", g != null ? g.get("goods_intro") : outside.get("goods_desc"));
            info.put("shop_price", from.get("price"));
            v.put("goods_id", f.getIntValue("goods_id"));
            v.put("uid", f.getIntValue("user_id"));
            v.put("add_time", f.get("add_time"));
            v.put("goods_info", info);
            v.put("images", images(from.get("goods_image")));
            out.add(v);
        }
        return page(r, out, 10);
    }
}
