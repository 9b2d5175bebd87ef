/* Shop server stand-in: the logged-in user's account and settings (profile, nickname, avatar, push switches, colour template), feedback, and the customer-service chat account. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class SelfApi {
    /** Push switch kinds by the type number the app sends (1 to 7). */
    private static final String[] PUSH_TYPES = {"activity", "follow", "like", "comment", "message", "other", "topic"};

    private SelfApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/myAccount", r -> account(r.user()));
        m.put("user/setAccount", SelfApi::setAccount);
        m.put("user/changeHeadImg", SelfApi::changeHeadImage);
        m.put("user/profile", r -> setField(r, "profile"));
        m.put("user/nickname", r -> setField(r, "nickname"));
        m.put("user/feedBack", SelfApi::feedback);
        m.put("user/huanxin", SelfApi::chatAccount);
        m.put("user/messagePushSetting", r -> pushSetting(r, "message_push", "phone_push"));
        m.put("user/phonePushSetting", r -> pushSetting(r, "phone_push", "message_push"));
        m.put("user/template", SelfApi::template);
    }

    static JSONObject account(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"user_id", "user_name", "nickname", "mobile", "email", "profile"}) {
            v.put(k, u.getString(k));
        }
        v.put("template_id", u.getIntValue("template_id"));
        v.put("user_images", images(u));
        return v;
    }

    private static JSONObject images(JSONObject u) {
        JSONObject images = new JSONObject(true);
        for (String k : new String[]{"orig", "mid", "tmb", "self_img"}) {
            images.put(k, u.getString("avatar"));
        }
        return images;
    }

    static Object setAccount(Req r) {
        JSONObject u = r.user(), platforms = u.getJSONObject("platforms"), bound = new JSONObject(true);
        for (String p : new String[]{"qq", "weixin", "weibo", "douban"}) {
            bound.put(p, platforms != null && platforms.containsKey(p) ? 1 : 0);
        }
        JSONObject items = new JSONObject(true);
        items.put("userinfo", account(u));
        items.put("user_images", images(u));
        items.put("platform", bound);
        return items;
    }

    static Object changeHeadImage(Req r) {
        JSONObject u = r.user();
        byte[] image = r.files.get("headimg");
        if (image == null || image.length == 0) {
            throw new ShopServer.Fail(10001, "缺少参数 headimg");
        }
        int n = u.getIntValue("avatar_uploads") + 1;
        u.put("avatar_uploads", n);
        u.put("avatar", "/img/avatar-" + u.getString("user_id") + "-" + n + ".png");
        return account(u);
    }

    static Object setField(Req r, String field) {
        JSONObject u = r.user();
        String value = r.p(field, "");
        if (field.equals("nickname") && value.trim().isEmpty()) {
            throw new ShopServer.Fail(10011, "昵称不能为空");
        }
        u.put(field, value);
        return account(u);
    }

    static Object feedback(Req r) {
        JSONObject u = r.optUser(), f = new JSONObject(true);
        f.put("feedback_id", String.valueOf(r.store.list("feedbacks").size() + 1));
        f.put("user_id", u == null ? "0" : u.getString("user_id"));
        f.put("opinion", r.need("opinion"));
        f.put("mobile", r.need("mobile"));
        f.put("add_time", Store.time(System.currentTimeMillis()));
        r.store.list("feedbacks").add(f);
        return f;
    }

    static Object chatAccount(Req r) {
        JSONObject v = new JSONObject();
        v.put("huanxin", "velbelio_" + r.user().getString("user_id"));
        return v;
    }

    /**
     * Sets one switch of the given kind (type -1 only reads) and answers both kinds: the changed
     * kind under "e", the other under "m".
     */
    static Object pushSetting(Req r, String kind, String other) {
        JSONObject u = r.user();
        int type = r.i("type", 0), value = r.i("value", 0);
        if (type != -1) {
            if (type < 1 || type > PUSH_TYPES.length || value < 0 || value > 1) {
                throw new ShopServer.Fail(10002, "设置项不存在");
            }
            switches(u, kind).put(PUSH_TYPES[type - 1], value);
        }
        JSONObject v = new JSONObject(true);
        v.put("e", switches(u, kind));
        v.put("m", switches(u, other));
        return v;
    }

    private static JSONObject switches(JSONObject u, String kind) {
        JSONObject s = u.getJSONObject(kind);
        if (s == null) {
            s = new JSONObject(true);
            for (String t : PUSH_TYPES) {
                s.put(t, 1);
            }
            u.put(kind, s);
        }
        return s;
    }

    static Object template(Req r) {
        int id = r.i("template_id", -1);
        if (id < 0 || id > 4) {
            throw new ShopServer.Fail(10002, "模板不存在");
        }
        r.user().put("template_id", id);
        JSONObject v = new JSONObject();
        v.put("template_id", id);
        return v;
    }
}
