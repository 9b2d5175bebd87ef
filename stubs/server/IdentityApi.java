/* Shop server stand-in: the user's real-name identities (name, ID number, photos of both sides of the card) and the one chosen for cross-border orders. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class IdentityApi {
    private IdentityApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/getIdentityList", r -> mine(r.store, r.user()));
        m.put("user/setUserIdentify", IdentityApi::choose);
        m.put("user/setDefaultIdentity", IdentityApi::makeDefault);
        m.put("user/deleteIdentityInfo", IdentityApi::delete);
        m.put("user/addRealName", r -> save(r, null));
        m.put("user/editRealName", r -> save(r, own(r)));
    }

    static JSONArray mine(Store s, JSONObject user) {
        JSONArray out = new JSONArray();
        for (Object o : s.list("identities")) {
            if (user.getString("user_id").equals(((JSONObject) o).getString("user_id"))) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject own(Req r) {
        JSONObject i = Store.find(mine(r.store, r.user()), "id", r.need("id"));
        if (i == null) {
            throw new ShopServer.Fail(10004, "实名信息不存在");
        }
        return i;
    }

    /** The identity the user chose for their orders, while it still exists. */
    static JSONObject chosen(Store s, JSONObject user) {
        return Store.find(mine(s, user), "id", user.get("identity_id"));
    }

    static Object choose(Req r) {
        JSONObject i = own(r);
        r.user().put("identity_id", i.get("id"));
        return i;
    }

    static Object makeDefault(Req r) {
        JSONObject i = own(r);
        for (Object o : mine(r.store, r.user())) {
            ((JSONObject) o).put("is_default", o == i ? 1 : 0);
        }
        return i;
    }

    static Object delete(Req r) {
        JSONObject i = own(r);
        r.store.list("identities").remove(i);
        JSONArray left = mine(r.store, r.user());
        if (i.getIntValue("is_default") == 1 && !left.isEmpty()) {
            left.getJSONObject(0).put("is_default", 1);
        }
        return left;
    }

    /** Adds (i == null) or edits one; an edit may leave out a photo that is already there. */
    static Object save(Req r, JSONObject i) {
        String name = r.need("realname").trim(), number = r.need("idnumber").trim().toUpperCase();
        if (!number.matches("\\d{17}[\\dX]")) {
            throw new ShopServer.Fail(10014, "身份证号码格式不正确");
        }
        if (i == null && (!r.files.containsKey("id_fg") || !r.files.containsKey("id_bg"))) {
            throw new ShopServer.Fail(10001, "需要上传身份证正反面照片");
        }
        JSONArray all = r.store.list("identities");
        if (i == null) {
            i = new JSONObject(true);
            i.put("id", OrderApi.nextId(all, "id"));
            i.put("user_id", r.user().getString("user_id"));
            i.put("is_default", mine(r.store, r.user()).isEmpty() ? 1 : 0);
            all.add(i);
        }
        i.put("real_name", name);
        i.put("ID_number", number);
        for (String side : new String[]{"fg", "bg"}) {
            if (r.files.containsKey("id_" + side)) {
                i.put("id_" + side + "_url", "/img/identity-" + i.get("id") + "-" + side + "-" + r.files.get("id_" + side).length + ".png");
            }
        }
        return i;
    }
}
