/* Shop server stand-in: login by SMS code and by a third-party platform, registration, password reset and change, binding a mobile, and the logout unbind. The SMS codes it "sends" are kept in the state under "sms_codes", each valid once, for its number and use. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

final class LoginApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("login/sendLoginCode", r -> sendCode(r, "login"));
        m.put("login/codeLogin", LoginApi::codeLogin);
        for (String platform : new String[]{"weibo", "qq", "tqq", "douban", "weixin"}) {
            m.put("login/" + platform, r -> platformLogin(r, platform));
        }
        m.put("sms/getCode", r -> sendCode(r, r.need("use")));
        m.put("sms/checkCode", LoginApi::checkCode);
        m.put("user/edipassword", LoginApi::resetPassword);
        m.put("user/register", LoginApi::registerUser);
        m.put("user/bindMobile", LoginApi::bindMobile);
        m.put("user/changePassword", LoginApi::changePassword);
        m.put("user/unbind", LoginApi::unbind);
    }

    static Object sendCode(Req r, String use) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ShopServer.Fail(10005, "请输入正确的手机号");
        }
        JSONObject owner = r.store.find("users", "mobile", mobile);
        switch (use) {
            case "reset_password":
                if (owner == null) {
                    throw new ShopServer.Fail(10007, "该手机号未注册");
                }
                break;
            case "bind_mobile":
                r.user(); // binding needs a login, then a free number as registering does
            case "register":
                if (owner != null) {
                    throw new ShopServer.Fail(10008, "该手机号已被使用");
                }
                break;
            case "current_mobile":
                if (owner != r.user()) {
                    throw new ShopServer.Fail(10009, "不是当前绑定的手机号");
                }
                break;
        }
        JSONArray codes = r.store.list("sms_codes");
        codes.removeIf(o -> mobile.equals(((JSONObject) o).getString("mobile")) && use.equals(((JSONObject) o).getString("use")));
        JSONObject code = new JSONObject(true);
        code.put("mobile", mobile);
        code.put("use", use);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("sent_time", Store.time(System.currentTimeMillis()));
        codes.add(code);
        JSONObject v = new JSONObject();
        v.put("mobile", mobile);
        return v;
    }

    private static JSONObject findCode(Req r, String mobile, String use, String code) {
        for (Object o : r.store.list("sms_codes")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("mobile").equals(mobile) && c.getString("code").equals(code) && (use == null || c.getString("use").equals(use))) {
                return c;
            }
        }
        throw new ShopServer.Fail(10006, "验证码错误");
    }

    private static void useCode(Req r, String mobile, String use) {
        r.store.list("sms_codes").remove(findCode(r, mobile, use, r.need("code")));
    }

    static Object checkCode(Req r) {
        findCode(r, r.need("mobile"), null, r.need("code"));
        return null;
    }

    static JSONObject newUser(Store s, String name) {
        int id = 1000;
        for (Object o : s.list("users")) {
            id = Math.max(id, ((JSONObject) o).getIntValue("user_id"));
        }
        JSONObject u = new JSONObject(true);
        u.put("user_id", String.valueOf(id + 1));
        u.put("user_name", name);
        u.put("nickname", name);
        u.put("profile", "");
        u.put("avatar", "/img/avatar-" + (id + 1) + ".png");
        s.list("users").add(u);
        return u;
    }

    static Object codeLogin(Req r) {
        String mobile = r.need("mobile");
        useCode(r, mobile, "login");
        JSONObject u = r.store.find("users", "mobile", mobile);
        if (u == null) {
            u = newUser(r.store, mobile);
            u.put("mobile", mobile);
        }
        return r.store.login(u);
    }

    static Object platformLogin(Req r, String platform) {
        String openUid = r.need("open_uid");
        r.need("access_token");
        for (Object o : r.store.list("users")) {
            JSONObject platforms = ((JSONObject) o).getJSONObject("platforms");
            if (platforms != null && openUid.equals(platforms.getString(platform))) {
                return r.store.login((JSONObject) o);
            }
        }
        JSONObject u = newUser(r.store, platform + "_" + openUid);
        JSONObject platforms = new JSONObject();
        platforms.put(platform, openUid);
        u.put("platforms", platforms);
        return r.store.login(u);
    }

    private static String newPassword(Req r, String key) {
        String password = r.need(key);
        if (password.length() < 6 || password.length() > 16) {
            throw new ShopServer.Fail(10010, "密码需是6-16位字符");
        }
        return password;
    }

    static Object resetPassword(Req r) {
        String mobile = r.need("username"), password = newPassword(r, "password");
        useCode(r, mobile, "reset_password");
        r.store.find("users", "mobile", mobile).put("password", password);
        return null;
    }

    static Object registerUser(Req r) {
        String mobile = r.need("mobile"), password = newPassword(r, "password");
        useCode(r, mobile, "register");
        JSONObject u = newUser(r.store, mobile);
        u.put("mobile", mobile);
        u.put("password", password);
        return r.store.login(u);
    }

    static Object bindMobile(Req r) {
        JSONObject u = r.user();
        String mobile = r.need("mobile");
        useCode(r, mobile, "bind_mobile");
        u.put("mobile", mobile);
        JSONObject v = new JSONObject();
        v.put("mobile", mobile);
        return v;
    }

    static Object changePassword(Req r) {
        JSONObject u = r.user();
        if (!r.need("old_password").equals(u.getString("password"))) {
            throw new ShopServer.Fail(10003, "当前登录密码不正确");
        }
        u.put("password", newPassword(r, "new_password"));
        return null;
    }

    static Object unbind(Req r) {
        r.store.logout(r.p("access_token"));
        return null;
    }
}
