/* Shop server stand-in: device token, login and the logged-in user's counts and red envelopes. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class UserApi {
    private UserApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("client/getDeviceToken", UserApi::deviceToken);
        m.put("login/userLogin", UserApi::passwordLogin);
        m.put("user/getMsgNum", UserApi::messageCounts);
        m.put("activity/getRedEnvelopeByUid", UserApi::expiringRedEnvelopes);
    }

    static Object deviceToken(Req r) {
        String cuid = r.p("sig"), ts = r.p("timestamp"), nonce = r.p("nonce"), sign = r.p("sign");
        if (cuid == null || nonce == null || sign == null || ts == null || !ts.matches("\\d{1,18}")
                || !Sign.local(cuid, nonce, ts, r.p("v"), Sign.odd(ts)).equals(sign)) {
            throw new ShopServer.Fail(40000, "签名错误");
        }
        JSONObject v = new JSONObject();
        v.put("device_token", r.store.issueDeviceToken(cuid));
        return v;
    }

    static Object passwordLogin(Req r) {
        String name = r.need("username"), password = r.need("password");
        for (Object o : r.store.list("users")) {
            JSONObject u = (JSONObject) o;
            if ((name.equals(u.getString("user_name")) || name.equals(u.getString("mobile")) || name.equals(u.getString("email")))
                    && password.equals(u.getString("password"))) {
                return r.store.login(u);
            }
        }
        throw new ShopServer.Fail(10003, "用户名或密码错误");
    }

    static Object messageCounts(Req r) {
        JSONArray notices = r.user().getJSONArray("notices");
        JSONObject v = new JSONObject(true);
        int total = 0;
        for (String type : new String[]{"messages", "fans", "comments", "notifica"}) {
            int n = 0;
            for (Object o : notices == null ? new JSONArray() : notices) {
                JSONObject notice = (JSONObject) o;
                if (type.equals(notice.getString("type")) && notice.getIntValue("read") == 0) {
                    n++;
                }
            }
            v.put(type, n);
            total += n;
        }
        v.put("amount", total);
        return v;
    }

    static Object expiringRedEnvelopes(Req r) {
        JSONArray out = new JSONArray();
        JSONArray held = r.user().getJSONArray("red_envelopes");
        for (int i = 0; held != null && i < held.size(); i++) {
            JSONObject b = r.store.bonus(held.getJSONObject(i));
            if (held.getJSONObject(i).getIntValue("used") == 0 && b.getIntValue("is_expired") == 0 && b.getIntValue("expire_day") <= 3) {
                out.add(b);
            }
        }
        return out;
    }
}
