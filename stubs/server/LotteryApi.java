/* Shop server stand-in: the weekly lottery (current/next lottery for the start-up list, past lotteries with their winners, the rule note, one draw per user per lottery, the prize's shipping address). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class LotteryApi {
    private static final String[] FIELDS = {"id", "goods_id", "name", "cover_img", "prizes_intro", "prizes_price"};

    private LotteryApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("lotteryandadvertisement/getNote", LotteryApi::note);
        m.put("lotteryandadvertisement/getLuckList", LotteryApi::luckList);
        m.put("lotteryandadvertisement/getLuck", LotteryApi::draw);
        m.put("lotteryandadvertisement/setLuckAddres", LotteryApi::setAddress);
    }

    /** Adds now_lottery (with the luck of a logged-in user; a stale login only goes without it) and next_lottery to the getList items, when there are such. */
    static void addTo(Req r, JSONObject items) {
        JSONObject now = now(r.store), next = null, user = r.p("uid") == null ? null : r.store.session(r.p("uid"), r.p("user_token"));
        long time = System.currentTimeMillis();
        for (Object o : r.store.list("lotteries")) {
            JSONObject l = (JSONObject) o;
            if (Store.millis(l.getString("start_time")) > time && (next == null || l.getString("start_time").compareTo(next.getString("start_time")) < 0)) {
                next = l;
            }
        }
        if (now != null) {
            JSONObject v = view(now);
            JSONObject luck = user == null ? null : Store.find(now.getJSONArray("lucks"), "user_id", user.get("user_id"));
            if (luck != null) {
                JSONObject l = new JSONObject(true);
                l.put("lottery_type", luck.get("lottery_type"));
                l.put("message", luck.get("message"));
                l.put("is_get", luck.containsKey("address_info") ? 1 : 0);
                l.put("address_info", luck.get("address_info"));
                v.put("luck", l);
                if (luck.getIntValue("lottery_type") == 2) {
                    v.put("red_envelopes", redEnvelope(r.store, now));
                }
            }
            items.put("now_lottery", v);
        }
        if (next != null) {
            items.put("next_lottery", view(next));
        }
    }

    private static JSONObject now(Store s) {
        for (Object o : s.list("lotteries")) {
            JSONObject l = (JSONObject) o;
            if (Store.within(l.getString("start_time"), l.getString("end_time"))) {
                return l;
            }
        }
        return null;
    }

    private static JSONObject view(JSONObject l) {
        JSONObject v = new JSONObject(true);
        for (String k : FIELDS) {
            v.put(k, l.get(k));
        }
        v.put("start_time", l.getString("start_time").substring(0, 10));
        v.put("end_time", l.getString("end_time").substring(0, 10));
        v.put("people_times", String.valueOf(l.getJSONArray("lucks").size()));
        return v;
    }

    private static JSONObject redEnvelope(Store s, JSONObject lottery) {
        JSONObject red = s.find("red_envelopes", "red_envelope_id", lottery.getJSONObject("rule").get("red_envelope_id"));
        JSONObject v = new JSONObject(true);
        v.put("red_envelope_id", red.get("red_envelope_id"));
        v.put("red_envelope_money", red.get("red_envelope_money"));
        return v;
    }

    static Object note(Req r) {
        JSONObject now = now(r.store);
        if (now == null) {
            throw new ShopServer.Fail(10002, "本期暂无抽奖");
        }
        JSONObject rule = now.getJSONObject("rule");
        return String.format(r.store.data.getString("lottery_note"), now.getString("start_time").substring(0, 10),
                now.getString("end_time").substring(0, 10), rule.getIntValue("goods_every"), rule.getIntValue("goods_count"));
    }

    static Object luckList(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : r.store.list("lotteries")) {
            JSONObject l = (JSONObject) o;
            if (Store.millis(l.getString("end_time")) < System.currentTimeMillis()) {
                JSONObject v = view(l);
                JSONArray users = new JSONArray();
                for (Object k : l.getJSONArray("lucks")) {
                    JSONObject luck = (JSONObject) k;
                    if (luck.getIntValue("lottery_type") == 1) {
                        JSONObject u = new JSONObject(true);
                        u.put("user_name", luck.get("user_name"));
                        u.put("mobile_phone", luck.getString("mobile").replaceFirst("^(\\d{3})\\d{4}", "$1****"));
                        users.add(u);
                    }
                }
                v.put("users", users);
                out.add(v);
            }
        }
        out.sort((a, b) -> ((JSONObject) b).getString("start_time").compareTo(((JSONObject) a).getString("start_time")));
        return out;
    }

    /** The n-th draw wins the goods when n is a multiple of goods_every and goods are left, else a red envelope when n is a multiple of red_every, else nothing. */
    static Object draw(Req r) {
        JSONObject user = r.user();
        JSONObject lottery = r.store.find("lotteries", "id", r.need("lottery_id"));
        if (lottery == null || !Store.within(lottery.getString("start_time"), lottery.getString("end_time"))) {
            throw new ShopServer.Fail(10002, "本期抽奖不存在或已结束");
        }
        JSONArray lucks = lottery.getJSONArray("lucks");
        if (Store.find(lucks, "user_id", user.get("user_id")) != null) {
            throw new ShopServer.Fail(10004, "你已参与过本期抽奖");
        }
        JSONObject rule = lottery.getJSONObject("rule");
        int n = lucks.size() + 1, won = 0;
        for (Object k : lucks) {
            won += ((JSONObject) k).getIntValue("lottery_type") == 1 ? 1 : 0;
        }
        int type = n % rule.getIntValue("goods_every") == 0 && won < rule.getIntValue("goods_count") ? 1 : n % rule.getIntValue("red_every") == 0 ? 2 : 3;
        JSONObject luck = new JSONObject(true);
        luck.put("user_id", user.get("user_id"));
        luck.put("user_name", user.get("nickname"));
        luck.put("mobile", user.get("mobile"));
        luck.put("lottery_type", type);
        luck.put("add_time", Store.time(System.currentTimeMillis()));
        JSONObject v = new JSONObject(true);
        if (type == 3) {
            luck.put("message", rule.get("message"));
            lucks.add(luck);
            v.put("message", rule.get("message"));
            return new ShopServer.Reply(v, 0, false);
        }
        lucks.add(luck);
        v.put("lottery_type", type);
        if (type == 2) {
            JSONObject red = redEnvelope(r.store, lottery);
            JSONArray held = user.getJSONArray("red_envelopes");
            if (held == null) {
                held = new JSONArray();
                user.put("red_envelopes", held);
            }
            long now = System.currentTimeMillis();
            JSONObject b = new JSONObject(true);
            b.put("bonus_id", "L" + lottery.get("id") + "-" + user.get("user_id"));
            b.put("red_envelope_id", red.get("red_envelope_id"));
            b.put("add_time", Store.time(now));
            b.put("use_start_time", Store.time(now));
            b.put("use_end_time", Store.time(now + r.store.find("red_envelopes", "red_envelope_id", red.get("red_envelope_id")).getIntValue("access_days") * Store.DAY));
            b.put("used", 0);
            held.add(b);
            v.put("red_envelopes", red);
        }
        return v;
    }

    static Object setAddress(Req r) {
        JSONObject user = r.user();
        JSONObject lottery = r.store.find("lotteries", "id", r.need("lottery_id"));
        JSONObject luck = lottery == null ? null : Store.find(lottery.getJSONArray("lucks"), "user_id", user.get("user_id"));
        if (luck == null || luck.getIntValue("lottery_type") != 1) {
            throw new ShopServer.Fail(10002, "你没有抽中本期礼物");
        }
        JSONObject address = r.store.find("addresses", "address_id", r.need("address_id"));
        if (address == null || !user.getString("user_id").equals(address.getString("user_id"))) {
            throw new ShopServer.Fail(10004, "地址不存在");
        }
        JSONObject info = address.clone();
        info.remove("user_id");
        luck.put("address_info", info);
        return null;
    }
}
