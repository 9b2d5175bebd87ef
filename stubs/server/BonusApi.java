/* Shop server stand-in: red envelopes — the ones a user holds (current or expired), claiming from the centre or a campaign, one-time exchange codes, the rules text and the goods an envelope applies to. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BonusApi {
    private BonusApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/myselfRedEnv", BonusApi::mine);
        m.put("bonus/bonusexchange", BonusApi::exchange);
        m.put("user/redRule", BonusApi::rule);
        m.put("redenvelopes/getRedenvelopeCenter", BonusApi::center);
        m.put("user/userGetRedEnvelopes", BonusApi::claim);
        m.put("activity/getRedEnvelopeList", BonusApi::campaign);
        m.put("goods/useRedGoodsListForRed", BonusApi::goods);
    }

    static JSONArray held(JSONObject user) {
        JSONArray h = user.getJSONArray("red_envelopes");
        if (h == null) {
            h = new JSONArray();
            user.put("red_envelopes", h);
        }
        return h;
    }

    /** is_overdue 0: the unused ones still valid; 1: the unused ones past their end. */
    static Object mine(Req r) {
        int overdue = r.i("is_overdue", 0);
        JSONArray out = new JSONArray();
        for (Object o : held(r.user())) {
            JSONObject b = r.store.bonus((JSONObject) o);
            if (((JSONObject) o).getIntValue("used") == 0 && b.getIntValue("is_expired") == overdue) {
                out.add(b);
            }
        }
        return out;
    }

    static JSONObject give(Req r, JSONObject user, JSONObject envelope) {
        int id = 0;
        for (Object u : r.store.list("users")) {
            for (Object b : held((JSONObject) u)) {
                id = Math.max(id, ((JSONObject) b).getIntValue("bonus_id"));
            }
        }
        long now = System.currentTimeMillis();
        JSONObject b = new JSONObject(true);
        b.put("bonus_id", String.valueOf(id + 1));
        b.put("red_envelope_id", envelope.get("red_envelope_id"));
        b.put("add_time", Store.time(now));
        b.put("use_start_time", Store.time(now));
        b.put("use_end_time", Store.time(now + envelope.getIntValue("access_days") * Store.DAY));
        b.put("used", 0);
        held(user).add(b);
        return r.store.bonus(b);
    }

    static Object exchange(Req r) {
        JSONObject user = r.user();
        JSONObject code = r.store.find("bonus_codes", "code", r.need("exchangecode"));
        if (code == null) {
            throw new ShopServer.Fail(10005, "兑换码不存在");
        }
        if (code.getString("used_by") != null) {
            throw new ShopServer.Fail(10006, "兑换码已被使用");
        }
        code.put("used_by", user.getString("user_id"));
        return give(r, user, r.store.find("red_envelopes", "red_envelope_id", code.get("red_envelope_id")));
    }

    static Object rule(Req r) {
        JSONObject v = new JSONObject();
        v.put("rule", r.store.data.getString("red_rule"));
        return v;
    }

    static boolean got(JSONObject user, Object envelopeId) {
        return user != null && Store.find(held(user), "red_envelope_id", envelopeId) != null;
    }

    static JSONObject info(Req r, JSONObject envelope) {
        JSONObject v = envelope.clone();
        v.put("is_get", got(r.optUser(), envelope.get("red_envelope_id")) ? 1 : 0);
        return v;
    }

    /** The centre's entries whose envelope is being given out now. */
    static Object center(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : r.store.list("bonus_center")) {
            JSONObject c = (JSONObject) o;
            JSONObject envelope = r.store.find("red_envelopes", "red_envelope_id", c.get("red_envelope_id"));
            if (!Store.within(envelope.getString("send_start_time"), envelope.getString("send_end_time"))) {
                continue;
            }
            JSONObject v = c.clone();
            v.remove("goods");
            v.put("red_info", info(r, envelope));
            JSONArray goods = new JSONArray();
            for (Object id : c.getJSONArray("goods") == null ? new JSONArray() : c.getJSONArray("goods")) {
                goods.add(r.store.shopGood(id));
            }
            v.put("goods_list", goods);
            out.add(v);
        }
        return out;
    }

    static Object claim(Req r) {
        JSONObject user = r.user();
        JSONObject envelope = r.store.find("red_envelopes", "red_envelope_id", r.need("redenvelope_id"));
        if (envelope == null) {
            throw new ShopServer.Fail(10005, "红包不存在");
        }
        if (!Store.within(envelope.getString("send_start_time"), envelope.getString("send_end_time"))) {
            throw new ShopServer.Fail(10007, "不在领取时间内");
        }
        if (got(user, envelope.get("red_envelope_id"))) {
            throw new ShopServer.Fail(10008, "已经领取过了");
        }
        return give(r, user, envelope);
    }

    static Object campaign(Req r) {
        JSONObject activity = r.store.find("activities", "activity_id", r.need("activity_id"));
        if (activity == null) {
            throw new ShopServer.Fail(10002, "活动不存在");
        }
        JSONArray out = new JSONArray();
        for (Object id : activity.getJSONArray("red_envelopes")) {
            out.add(info(r, r.store.find("red_envelopes", "red_envelope_id", id)));
        }
        return out;
    }

    /** Use type 1 applies to every good, 2 to the goods under the envelope's category (red_envelope_cats) when it has one; orderby 2 sales (the list order), 3/4 price up/down, 5 newest. */
    static Object goods(Req r) {
        JSONObject envelope = r.store.find("red_envelopes", "red_envelope_id", r.need("red_id"));
        if (envelope == null) {
            throw new ShopServer.Fail(10005, "红包不存在");
        }
        String cat = OrderApi.category(r.store, envelope);
        List<JSONObject> goods = new ArrayList<>();
        for (Object o : r.store.list("goods")) {
            if (cat == null || ((JSONObject) o).getString("cat_code").startsWith(cat)) {
                goods.add((JSONObject) o);
            }
        }
        int order = r.i("orderby", 2);
        Comparator<JSONObject> price = Comparator.comparing(g -> {
            BigDecimal d = g.getBigDecimal("discount_price");
            return d.signum() > 0 ? d : g.getBigDecimal("price");
        });
        if (order == 3 || order == 4) {
            goods.sort(order == 3 ? price : price.reversed());
        } else if (order == 5) {
            goods.sort(Comparator.comparing((JSONObject g) -> g.getIntValue("goods_id")).reversed());
        }
        int count = Math.max(1, r.i("count", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < goods.size() && i < from + count; i++) {
            out.add(r.store.shopGood(goods.get(i).get("goods_id")));
        }
        return ShopServer.Reply.page(out, from + count < goods.size());
    }
}
