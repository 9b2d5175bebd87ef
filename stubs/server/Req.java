/* Shop server stand-in: one API request (its query/form/multipart parameters and files) with the helpers handlers use. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public final class Req {
    public final Store store;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files;

    Req(Store store, String path, Map<String, String> params, Map<String, byte[]> files) {
        this.store = store;
        this.path = path;
        this.params = params;
        this.files = files;
    }

    public String p(String key) {
        return params.get(key);
    }

    public String p(String key, String fallback) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int i(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public String need(String key) {
        String v = params.get(key);
        if (v == null || v.isEmpty()) {
            throw new ShopServer.Fail(10001, "缺少参数 " + key);
        }
        return v;
    }

    public JSONObject user() {
        JSONObject u = optUser();
        if (u == null) {
            throw new ShopServer.Fail(20010, "请先登录");
        }
        return u;
    }

    public JSONObject optUser() {
        String uid = p("uid");
        if (uid == null || uid.isEmpty() || uid.equals("0")) {
            return null;
        }
        JSONObject u = store.session(uid, p("user_token"));
        if (u == null) {
            throw new ShopServer.Fail(20010, "登录已失效，请重新登录");
        }
        return u;
    }
}
