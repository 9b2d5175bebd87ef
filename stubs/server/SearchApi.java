/* Shop server stand-in: the search endpoints (hot words, goods by keyword over the shop's goods or the shared goods, users by name). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SearchApi {
    private SearchApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("goods/hotwords", SearchApi::hotWords);
        m.put("goods/search", SearchApi::goods);
        m.put("user/search", SearchApi::users);
    }

    static Object hotWords(Req r) {
        JSONArray out = new JSONArray();
        for (Object w : r.store.list("hot_words")) {
            JSONObject v = new JSONObject();
            v.put("word", w);
            out.add(v);
        }
        return out;
    }

    /** The older screens send the word as "keywords". */
    private static String keyword(Req r) {
        String k = r.p("keyword", r.p("keywords"));
        if (k == null || k.trim().isEmpty()) {
            throw new ShopServer.Fail(10001, "请输入搜索内容");
        }
        return k.trim();
    }

    /** One page (page from 1) of the list, with has_more. */
    static ShopServer.Reply page(Req r, List<?> all, int count) {
        int size = Math.max(1, r.i("count", count)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        List<?> items = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
        return ShopServer.Reply.page(new ArrayList<>(items), from + size < all.size());
    }

    /** is_outter 1 searches the goods users shared (outside goods by name or description), otherwise the shop's goods; by name, selling points, intro or brand. */
    static Object goods(Req r) {
        String k = keyword(r);
        Set<Object> ids = new LinkedHashSet<>();
        if ("1".equals(r.p("is_outter"))) {
            for (Object s : r.store.list("goods_shares")) {
                ids.add(((JSONObject) s).get("goods_id"));
            }
        } else {
            for (Object g : r.store.list("goods")) {
                ids.add(((JSONObject) g).get("goods_id"));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object id : ids) {
            JSONObject g = r.store.find("goods", "goods_id", id), outside = r.store.find("outside_goods", "goods_id", id);
            JSONObject brand = g == null ? null : r.store.find("brands", "brand_id", g.get("brand_id"));
            String text = g == null ? outside.getString("goods_name") + " " + outside.getString("goods_desc")
                    : g.getString("goods_name") + " " + g.getString("selling_points") + " " + g.getString("goods_intro")
                    + " " + (brand == null ? "" : brand.getString("brand_name"));
            if (text.toLowerCase().contains(k.toLowerCase())) {
                found.add(r.store.sharedGood(id));
            }
        }
        return page(r, found, 10);
    }

    static Object users(Req r) {
        String k = keyword(r).toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (String key : new String[]{"users", "masters"}) {
            for (Object o : r.store.list(key)) {
                JSONObject u = (JSONObject) o;
                if (String.valueOf(u.get("user_name")).toLowerCase().contains(k) || String.valueOf(u.get("nickname")).toLowerCase().contains(k)) {
                    found.add(CommunityApi.daren(r.store, u));
                }
            }
        }
        return page(r, found, 18);
    }
}
