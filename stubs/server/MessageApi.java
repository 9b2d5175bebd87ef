/* Shop server stand-in: the message centre (likes of my goods, private messages between users with their read state, updates, comments to me); listing a kind marks the user's notices of that kind read, which user/getMsgNum counts. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MessageApi {
    private MessageApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("notifica/favorite", MessageApi::likes);
        m.put("messages/list", MessageApi::conversations);
        m.put("messages/user", MessageApi::conversation);
        m.put("messages/add", MessageApi::send);
        m.put("dynamic/one", MessageApi::dynamics);
        m.put("comments", MessageApi::comments);
    }

    private static ShopServer.Reply page(Req r, List<JSONObject> all) {
        int count = Math.max(1, r.i("count", 20)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
        return ShopServer.Reply.page(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))), from + count < all.size());
    }

    static void markRead(Req r, JSONObject user, String type) {
        if (r.i("page", 1) > 1) {
            return;
        }
        for (Object o : user.getJSONArray("notices") == null ? new JSONArray() : user.getJSONArray("notices")) {
            if (type.equals(((JSONObject) o).getString("type"))) {
                ((JSONObject) o).put("read", 1);
            }
        }
    }

    private static List<JSONObject> newestFirst(Store s, String key, String timeField) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list(key)) {
            out.add((JSONObject) o);
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> Store.millis(o.getString(timeField))).reversed());
        return out;
    }

    private static String name(JSONObject user) {
        return user == null ? "" : user.getString(user.getString("nickname") == null ? "user_name" : "nickname");
    }

    private static String image(Store s, String goodsId) {
        JSONObject g = s.find("goods", "goods_id", goodsId);
        return g == null ? "" : g.getString("goods_image");
    }

    static Object likes(Req r) {
        JSONObject me = r.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : newestFirst(r.store, "likes", "add_time")) {
            if (me.getString("user_id").equals(l.getString("to_uid"))) {
                JSONObject u = r.store.find("users", "user_id", l.get("uid")), v = new JSONObject(true);
                v.put("uid", l.get("uid"));
                v.put("user_name", name(u));
                v.put("user_image", u == null ? "" : u.get("avatar"));
                v.put("goods_id", l.get("goods_id"));
                v.put("goods_image", image(r.store, l.getString("goods_id")));
                v.put("create_time", l.get("add_time"));
                out.add(v);
            }
        }
        markRead(r, me, "notifica");
        return page(r, out);
    }

    private static JSONObject chatView(Store s, JSONObject m) {
        JSONObject from = s.find("users", "user_id", m.get("send_uid")), to = s.find("users", "user_id", m.get("to_uid"));
        JSONObject v = new JSONObject(true);
        v.put("ulid", m.get("message_id"));
        v.put("send_uid", m.get("send_uid"));
        v.put("to_uid", m.get("to_uid"));
        v.put("content", m.get("content"));
        v.put("is_read", m.getIntValue("is_read"));
        v.put("add_time", m.get("add_time"));
        v.put("update_time", m.get("add_time"));
        v.put("send_user_name", name(from));
        v.put("send_user_image", from == null ? "" : from.get("avatar"));
        v.put("to_user_name", name(to));
        v.put("to_user_image", to == null ? "" : to.get("avatar"));
        return v;
    }

    /** The messages between the user and another, newest first. */
    private static List<JSONObject> between(Store s, String me, String other) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("private_messages")) {
            JSONObject m = (JSONObject) o;
            String from = m.getString("send_uid"), to = m.getString("to_uid");
            if (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me)) {
                out.add(0, m);
            }
        }
        return out;
    }

    static Object conversations(Req r) {
        JSONObject me = r.user();
        String id = me.getString("user_id");
        List<String> others = new ArrayList<>();
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = r.store.list("private_messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject m = all.getJSONObject(i);
            String other = id.equals(m.getString("send_uid")) ? m.getString("to_uid") : id.equals(m.getString("to_uid")) ? m.getString("send_uid") : null;
            if (other != null && !others.contains(other)) {
                others.add(other);
                out.add(chatView(r.store, m));
            }
        }
        markRead(r, me, "messages");
        return page(r, out);
    }

    static Object conversation(Req r) {
        String me = r.user().getString("user_id"), other = r.need("to_uid");
        List<JSONObject> messages = between(r.store, me, other), out = new ArrayList<>();
        for (JSONObject m : messages) {
            if (me.equals(m.getString("to_uid"))) {
                m.put("is_read", 1);
            }
            out.add(chatView(r.store, m));
        }
        return page(r, out);
    }

    static Object send(Req r) {
        JSONObject me = r.user();
        String text = r.p("text", "").trim();
        JSONObject to = r.store.find("users", "user_id", r.need("to_uid"));
        if (to == null) {
            throw new ShopServer.Fail(10002, "用户不存在");
        }
        if (text.isEmpty()) {
            throw new ShopServer.Fail(10001, "消息不能为空");
        }
        JSONArray all = r.store.list("private_messages");
        JSONObject m = new JSONObject(true);
        m.put("message_id", all.isEmpty() ? 1 : all.getJSONObject(all.size() - 1).getIntValue("message_id") + 1);
        m.put("send_uid", me.getString("user_id"));
        m.put("to_uid", to.getString("user_id"));
        m.put("content", text);
        m.put("add_time", Store.time(System.currentTimeMillis()));
        m.put("is_read", 0);
        all.add(m);
        JSONArray notices = to.getJSONArray("notices");
        if (notices == null) {
            notices = new JSONArray();
            to.put("notices", notices);
        }
        JSONObject n = new JSONObject(true);
        n.put("notice_id", "m" + m.get("message_id"));
        n.put("type", "messages");
        n.put("text", text);
        n.put("add_time", m.get("add_time"));
        n.put("read", 0);
        notices.add(n);
        return chatView(r.store, m);
    }

    static Object dynamics(Req r) {
        String me = r.user().getString("user_id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : newestFirst(r.store, "dynamics", "add_time")) {
            if (!me.equals(d.getString("owner_id"))) {
                JSONObject u = r.store.find("users", "user_id", d.get("owner_id")), v = new JSONObject(true);
                v.put("owner_id", d.get("owner_id"));
                v.put("owner_image", u == null ? "" : u.get("avatar"));
                v.put("goods_id", d.get("goods_id"));
                v.put("goods_image", image(r.store, d.getString("goods_id")));
                out.add(v);
            }
        }
        return page(r, out);
    }

    static Object comments(Req r) {
        JSONObject me = r.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newestFirst(r.store, "message_comments", "create_time")) {
            if (me.getString("user_id").equals(c.getString("to_uid"))) {
                JSONObject u = r.store.find("users", "user_id", c.get("user_id")), v = new JSONObject(true);
                v.put("user_id", c.get("user_id"));
                v.put("user_name", name(u));
                v.put("user_image", u == null ? "" : u.get("avatar"));
                v.put("goods_id", c.get("goods_id"));
                v.put("goods_image", image(r.store, c.getString("goods_id")));
                v.put("msg", c.get("msg"));
                v.put("create_time", c.get("create_time"));
                out.add(v);
            }
        }
        markRead(r, me, "comments");
        return page(r, out);
    }
}
