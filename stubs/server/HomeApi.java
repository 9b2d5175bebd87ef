/* Shop server stand-in: the start and home-tab endpoints (home page blocks, float icon, current activity, app update, start-up ad). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class HomeApi {
    private static final String[] FOUR = {"one", "two", "three", "four"};

    private HomeApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("home/home", HomeApi::home);
        m.put("iconshow/iconshow", HomeApi::floatIcon);
        m.put("activity/getNowActivity", HomeApi::nowActivity);
        m.put("home/appUpdate", HomeApi::appUpdate);
        m.put("lotteryandadvertisement/getList", HomeApi::adAndLottery);
    }

    static Object home(Req r) {
        JSONArray menus = r.store.list("menus");
        JSONObject menu = r.p("menu_id") == null ? menus.getJSONObject(0) : r.store.find("menus", "menu_id", r.p("menu_id"));
        if (menu == null) {
            throw new ShopServer.Fail(10002, "栏目不存在");
        }
        JSONArray blocks = menu.getJSONArray("blocks"), out = new JSONArray(), menuViews = new JSONArray();
        int size = Math.max(1, r.store.data.getIntValue("home_page_size")), from = Math.max(0, r.i("now_page_id", 0)) * size;
        for (int i = from; i < blocks.size() && i < from + size; i++) {
            out.add(block(r.store, blocks.getJSONObject(i)));
        }
        for (int i = 0; i < menus.size(); i++) {
            JSONObject v = menus.getJSONObject(i).clone();
            v.remove("blocks");
            menuViews.add(v);
        }
        JSONObject items = new JSONObject(true);
        items.put("menus", menuViews);
        items.put("search_notice", r.store.data.get("search_notice"));
        items.put("blocks", out);
        return new ShopServer.Reply(items, out.size(), from + size < blocks.size());
    }

    private static JSONObject block(Store s, JSONObject b) {
        JSONObject v = b.clone();
        v.remove("slides");
        v.remove("goods");
        JSONObject topic = b.containsKey("topic_id") ? s.find("topics", "topic_id", b.get("topic_id")) : null;
        if (topic != null) {
            v.putIfAbsent("topic_url", topic.get("topic_url"));
        }
        JSONArray slides = b.getJSONArray("slides");
        if (slides != null) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < slides.size(); i++) {
                list.add(slide(s, slides.getJSONObject(i)));
            }
            if (b.getIntValue("home_type") == 4) {
                JSONObject four = new JSONObject(true);
                for (int i = 0; i < FOUR.length && i < list.size(); i++) {
                    four.put(FOUR[i], list.get(i));
                }
                v.put("list", four);
            } else {
                v.put("list", list);
            }
            return v;
        }
        JSONArray list = new JSONArray();
        for (Object id : goodsOf(s, b)) {
            JSONObject g = s.shopGood(id);
            if (g != null) {
                list.add(g);
            }
        }
        v.put("list", list);
        return v;
    }

    private static JSONArray goodsOf(Store s, JSONObject b) {
        if (b.containsKey("goods")) {
            return b.getJSONArray("goods");
        }
        JSONObject list = b.containsKey("list_id") ? s.find("lists", "list_id", b.get("list_id")) : null;
        if (list != null) {
            return list.getJSONArray("goods");
        }
        JSONArray ids = new JSONArray();
        String cat = b.getString("cat_code");
        for (Object g : s.list("goods")) {
            if (cat != null && ((JSONObject) g).getString("cat_code").startsWith(cat)) {
                ids.add(((JSONObject) g).get("goods_id"));
            }
        }
        return ids;
    }

    private static JSONObject slide(Store s, JSONObject slide) {
        JSONObject v = slide.clone();
        JSONObject topic = "1".equals(v.getString("content_type")) ? s.find("topics", "topic_id", v.get("content_id")) : null;
        if (topic != null) {
            v.putIfAbsent("topic_name", topic.get("topic_name"));
            v.putIfAbsent("topic_url", topic.get("topic_url"));
        }
        v.putIfAbsent("topic_type", 1);
        v.putIfAbsent("is_second", "0");
        return v;
    }

    static Object floatIcon(Req r) {
        JSONObject f = r.store.data.getJSONObject("float_icon");
        JSONObject v = new JSONObject(true);
        boolean show = f != null && Store.within(f.getString("start_time"), f.getString("end_time"));
        v.put("is_show", show ? "1" : "0");
        if (show) {
            v.put("icon_url", f.get("icon_url"));
            v.put("go_type", f.get("go_type"));
            v.put("go_url", f.get("go_url"));
        }
        return v;
    }

    static Object nowActivity(Req r) {
        JSONObject pick = null;
        long now = System.currentTimeMillis();
        for (Object o : r.store.list("activities")) {
            JSONObject a = (JSONObject) o;
            long start = Store.millis(a.getString("start_time")), end = Store.millis(a.getString("end_time"));
            if (end < now) {
                continue;
            }
            if (start <= now) {
                pick = a;
                break;
            }
            if (pick == null || start < Store.millis(pick.getString("start_time"))) {
                pick = a;
            }
        }
        JSONObject v = new JSONObject(true);
        if (pick != null) {
            v.put("content", pick.get("activity_id"));
            for (String k : new String[]{"activity_name", "start_time", "end_time", "activity_medium_img", "activity_small_img"}) {
                v.put(k, pick.get(k));
            }
        }
        return v;
    }

    static Object appUpdate(Req r) {
        JSONObject u = r.store.data.getJSONObject("app_update");
        int v = r.i("v", 0);
        JSONObject o = new JSONObject(true);
        o.put("updateType", v >= u.getIntValue("latest_version_code") ? 0 : v < u.getIntValue("min_version_code") ? 2 : 1);
        o.put("updateUrl", u.get("update_url"));
        o.put("updatePrompt", u.get("update_prompt"));
        return o;
    }

    static Object adAndLottery(Req r) {
        JSONObject ad = new JSONObject(true);
        ad.put("ad_image5", "");
        for (Object o : r.store.list("advertisements")) {
            JSONObject a = (JSONObject) o;
            if (Store.within(a.getString("start_time"), a.getString("end_time"))) {
                ad = a.clone();
                break;
            }
        }
        JSONObject items = new JSONObject(true);
        items.put("advertisement", ad);
        LotteryApi.addTo(r, items);
        return items;
    }
}
