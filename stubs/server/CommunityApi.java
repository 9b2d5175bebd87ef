/* Shop server stand-in: the community endpoints (goods users shared, experts, a user's page and followers). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CommunityApi {
    private CommunityApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/masterList", CommunityApi::masters);
        m.put("user/homePage", CommunityApi::homePage);
        m.put("user/masterFollowed", CommunityApi::followers);
    }

    /** A shop user or an expert (master) by id, or null. */
    static JSONObject person(Store s, Object uid) {
        JSONObject u = s.find("users", "user_id", uid);
        return u != null ? u : s.find("masters", "user_id", uid);
    }

    static JSONObject images(Object avatar) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"orig", "mid", "tmb"}) {
            v.put(k, avatar);
        }
        return v;
    }

    private static String isDaren(Store s, JSONObject u) {
        return s.find("masters", "user_id", u.get("user_id")) != null ? "1" : "0";
    }

    static JSONObject daren(Store s, JSONObject u) {
        JSONObject v = new JSONObject(true);
        v.put("uid", u.get("user_id"));
        v.put("username", u.get("user_name"));
        v.put("nickname", u.get("nickname"));
        v.put("user_images", images(u.get("avatar")));
        v.put("is_daren", isDaren(s, u));
        v.put("duty", u.get("duty"));
        return v;
    }

    private static JSONObject otherUser(Store s, JSONObject u) {
        JSONObject v = new JSONObject(true);
        v.put("user_id", u.get("user_id"));
        v.put("user_name", u.get("user_name"));
        v.put("user_image", images(u.get("avatar")));
        v.put("user_desc", u.get("profile"));
        v.put("is_daren", isDaren(s, u));
        return v;
    }

    private static int count(Store s, String key, String field, Object id) {
        int n = 0;
        for (Object o : s.list(key)) {
            n += String.valueOf(id).equals(((JSONObject) o).getString(field)) ? 1 : 0;
        }
        return n;
    }

    /** type 0 is every share (shop and outside goods), another type one category of shares; self_host 1 the shop's own (is_myself) goods only. */
    static Object shares(Req r) {
        String type = r.p("type", "0");
        boolean selfHost = "1".equals(r.p("self_host"));
        List<JSONObject> out = new ArrayList<>();
        for (Object o : r.store.list("goods_shares")) {
            JSONObject share = (JSONObject) o;
            JSONObject g = r.store.sharedGood(share.get("goods_id"));
            if ((type.equals("0") || type.equals(share.getString("type"))) && (!selfHost || g.getIntValue("is_myself") == 1)) {
                out.add(g);
            }
        }
        return SearchApi.page(r, out, 10);
    }

    /** orderby: "" as listed, goods_sum (most shares), followers (most followed), action_time or reg_time (newest first). */
    static Object masters(Req r) {
        final Store s = r.store;
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.list("masters")) {
            list.add((JSONObject) o);
        }
        String by = r.p("orderby", "");
        if (by.equals("goods_sum")) {
            list.sort(Comparator.comparingInt((JSONObject u) -> count(s, "goods_shares", "user_id", u.get("user_id"))).reversed());
        } else if (by.equals("followers")) {
            list.sort(Comparator.comparingInt((JSONObject u) -> count(s, "follows", "follow_id", u.get("user_id"))).reversed());
        } else if (by.equals("action_time") || by.equals("reg_time")) {
            list.sort(Comparator.comparingLong((JSONObject u) -> Store.millis(u.getString(by))).reversed());
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : list) {
            out.add(daren(s, u));
        }
        return SearchApi.page(r, out, 18);
    }

    static Object homePage(Req r) {
        JSONObject u = person(r.store, r.need("owner_id"));
        if (u == null) {
            throw new ShopServer.Fail(10002, "用户不存在");
        }
        JSONArray goods = new JSONArray();
        for (Object o : r.store.list("goods_shares")) {
            JSONObject share = (JSONObject) o;
            JSONObject g = r.store.sharedGood(share.get("goods_id"));
            if (u.getString("user_id").equals(share.getString("user_id"))) {
                JSONObject v = new JSONObject(true);
                v.put("goods_id", g.get("goods_id"));
                v.put("goods_image", g.get("goods_image"));
                v.put("sale_by", g.get("sale_by"));
                goods.add(v);
            }
        }
        JSONObject items = new JSONObject(true);
        items.put("user", otherUser(r.store, u));
        items.put("goods", goods);
        return items;
    }

    /** The users who follow the owner; the user's own list marks their "fans" notices read, as the other message tabs do. */
    static Object followers(Req r) {
        String owner = r.need("owner_id");
        JSONObject me = r.optUser();
        if (me != null && owner.equals(me.getString("user_id"))) {
            MessageApi.markRead(r, me, "fans");
        }
        List<JSONObject> fans = new ArrayList<>();
        for (Object o : r.store.list("follows")) {
            JSONObject f = (JSONObject) o;
            JSONObject u = owner.equals(f.getString("follow_id")) ? person(r.store, f.get("user_id")) : null;
            if (u != null) {
                fans.add(otherUser(r.store, u));
            }
        }
        ShopServer.Reply page = SearchApi.page(r, fans, 18);
        JSONObject items = new JSONObject(true);
        items.put("users", page.items);
        return new ShopServer.Reply(items, page.num, page.more);
    }
}
