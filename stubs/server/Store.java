/* Shop server stand-in: the in-memory state, seeded from shop.json (relative times "@+2d"/"@-1h" become dates at load), with device tokens, login sessions and the views several areas share. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    public static final long DAY = 86400000L;
    private static final Pattern RELATIVE = Pattern.compile("@([+-]\\d+)([dhm])");
    private static final SecureRandom RANDOM = new SecureRandom();

    public final JSONObject data;
    public long deviceTokenTtl = 7 * DAY;
    private final Map<String, Map<String, Long>> devices = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    private Store(JSONObject data) {
        this.data = data;
    }

    public static Store load() throws IOException {
        String file = System.getProperty("shop.data");
        InputStream in = file == null ? Store.class.getResourceAsStream("shop.json") : null;
        if (in == null) {
            in = new FileInputStream(file == null ? "stubs/server/shop.json" : file);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream s = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        JSONObject data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        resolve(data, System.currentTimeMillis());
        return new Store(data);
    }

    private static void resolve(Object node, long now) {
        if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                Object v = e.getValue();
                Matcher m = v instanceof String ? RELATIVE.matcher((String) v) : null;
                if (m != null && m.matches()) {
                    long unit = m.group(2).equals("d") ? DAY : m.group(2).equals("h") ? 3600000L : 60000L;
                    e.setValue(time(now + Long.parseLong(m.group(1)) * unit));
                } else {
                    resolve(v, now);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) {
                resolve(v, now);
            }
        }
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    public static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static boolean within(String start, String end) {
        long now = System.currentTimeMillis();
        return millis(start) <= now && now <= millis(end);
    }

    public static String token() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    public JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    public JSONObject find(String key, String idField, Object id) {
        return find(list(key), idField, id);
    }

    public static JSONObject find(JSONArray in, String idField, Object id) {
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject o = in.getJSONObject(i);
            if (String.valueOf(o.get(idField)).equals(String.valueOf(id))) {
                return o;
            }
        }
        return null;
    }

    public String issueDeviceToken(String cuid) {
        String t = token();
        devices.computeIfAbsent(cuid, k -> new HashMap<>()).put(t, System.currentTimeMillis());
        return t;
    }

    public void expireDeviceTokens() {
        for (Map<String, Long> tokens : devices.values()) {
            tokens.replaceAll((k, v) -> 0L);
        }
    }

    int checkDevice(String cuid, String timestamp, String versionCode, String sign) {
        Map<String, Long> tokens = devices.get(cuid);
        if (tokens == null || tokens.isEmpty()) {
            return 41000;
        }
        boolean flag = Sign.odd(timestamp);
        for (Map.Entry<String, Long> t : tokens.entrySet()) {
            if (Sign.sign(cuid, t.getKey(), timestamp, versionCode, flag).equals(sign)) {
                return System.currentTimeMillis() - t.getValue() > deviceTokenTtl ? 42000 : 0;
            }
        }
        return 40000;
    }

    public JSONObject login(JSONObject user) {
        String t = token();
        sessions.put(t, user.getString("user_id"));
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"user_id", "user_name", "nickname", "mobile", "email", "profile"}) {
            v.put(k, user.getString(k));
        }
        v.put("user_token", t);
        JSONObject images = new JSONObject(true);
        for (String k : new String[]{"orig", "mid", "tmb", "self_img"}) {
            images.put(k, user.getString("avatar"));
        }
        v.put("user_images", images);
        return v;
    }

    public void logout(String userToken) {
        sessions.remove(userToken);
    }

    public JSONObject session(String uid, String userToken) {
        return userToken != null && uid.equals(sessions.get(userToken)) ? find("users", "user_id", uid) : null;
    }

    public JSONObject brandInfo(Object brandId) {
        JSONObject b = find("brands", "brand_id", brandId);
        return b == null ? null : b.clone();
    }

    public JSONObject shopGood(Object goodsId) {
        JSONObject g = find("goods", "goods_id", goodsId);
        if (g == null) {
            return null;
        }
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"goods_id", "goods_name", "goods_image", "goods_intro", "selling_points", "price",
                "discount_price", "is_myself", "video_time", "promotion_label_list", "sale_by"}) {
            v.put(k, g.get(k));
        }
        v.put("page_code", "");
        v.put("brand_info", brandInfo(g.get("brand_id")));
        return v;
    }

    /** A good users share, as the lists show it: a shop good, else an outside good (sold outside), else null. */
    public JSONObject sharedGood(Object goodsId) {
        JSONObject v = shopGood(goodsId), o = v == null ? find("outside_goods", "goods_id", goodsId) : null;
        if (o != null) {
            v = new JSONObject(true);
            for (String k : new String[]{"goods_id", "goods_name", "goods_image", "price"}) {
                v.put(k, o.get(k));
            }
            v.put("sale_by", "outside");
        }
        return v;
    }

    public JSONObject bonus(JSONObject held) {
        JSONObject r = find("red_envelopes", "red_envelope_id", held.get("red_envelope_id"));
        long left = millis(held.getString("use_end_time")) - System.currentTimeMillis();
        JSONObject v = new JSONObject(true);
        v.put("bonus_id", held.get("bonus_id"));
        v.put("red_envelope_id", held.get("red_envelope_id"));
        v.put("name", r.get("red_envelope_name"));
        v.put("red_money", r.get("red_envelope_money"));
        v.put("access_quotas", r.get("access_quotas"));
        v.put("use_note", r.get("use_note"));
        v.put("use_type", r.get("use_type"));
        v.put("use_start_time", held.get("use_start_time"));
        v.put("use_end_time", held.get("use_end_time"));
        v.put("expire_day", String.valueOf(left <= 0 ? 0 : (left + DAY - 1) / DAY));
        v.put("is_expired", left <= 0 ? 1 : 0);
        return v;
    }
}
