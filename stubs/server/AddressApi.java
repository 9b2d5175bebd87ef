/* Shop server stand-in: the logged-in user's shipping addresses (the current user/myAddress and user/myselfAddress, and the old user/address, address/{id} and address/region/{id} paths). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class AddressApi {
    private static final String[] FIELDS = {"consignee", "mobile", "province", "city", "district", "address"};

    private AddressApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/myAddress", AddressApi::list);
        m.put("user/myselfAddress", AddressApi::change);
        m.put("user/address", AddressApi::list);
        m.put("user/address/{id}", r -> own(r, r.path.split("/")[2]));
        m.put("address/{id}", AddressApi::save);
        m.put("address/{id}/delete", r -> delete(r, r.path.split("/")[1]));
        m.put("address/region/{id}", AddressApi::regions);
    }

    static JSONArray mine(Req r) {
        String uid = r.user().getString("user_id");
        JSONArray out = new JSONArray();
        for (Object o : r.store.list("addresses")) {
            if (uid.equals(((JSONObject) o).getString("user_id"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The user's addresses, the default one first (checkout takes the first). */
    static Object list(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : mine(r)) {
            JSONObject v = ((JSONObject) o).clone();
            v.remove("user_id");
            out.add("1".equals(v.getString("is_default")) ? 0 : out.size(), v);
        }
        return out;
    }

    static JSONObject own(Req r, String addressId) {
        JSONObject a = Store.find(mine(r), "address_id", addressId);
        if (a == null) {
            throw new ShopServer.Fail(10004, "地址不存在");
        }
        return a;
    }

    static Object change(Req r) {
        String use = r.need("use");
        if (use.equals("add")) {
            JSONObject a = new JSONObject(true);
            int id = 0;
            for (Object o : r.store.list("addresses")) {
                id = Math.max(id, ((JSONObject) o).getIntValue("address_id"));
            }
            a.put("address_id", String.valueOf(id + 1));
            a.put("user_id", r.user().getString("user_id"));
            fill(r, a);
            a.put("is_default", mine(r).isEmpty() ? "1" : "0");
            r.store.list("addresses").add(a);
            return a;
        }
        JSONObject a = own(r, r.need("address_id"));
        if (use.equals("edi")) {
            fill(r, a);
        } else if (use.equals("def")) {
            makeDefault(r, a);
        } else if (use.equals("del")) {
            return delete(r, a.getString("address_id"));
        } else {
            throw new ShopServer.Fail(10001, "参数错误 use");
        }
        return a;
    }

    private static void fill(Req r, JSONObject a) {
        for (String k : FIELDS) {
            a.put(k, k.equals("district") ? r.p(k, "") : r.need(k));
        }
    }

    private static void makeDefault(Req r, JSONObject a) {
        for (Object o : mine(r)) {
            ((JSONObject) o).put("is_default", o == a ? "1" : "0");
        }
    }

    static Object delete(Req r, String addressId) {
        JSONObject a = own(r, addressId);
        r.store.list("addresses").remove(a);
        JSONArray left = mine(r);
        if ("1".equals(a.getString("is_default")) && !left.isEmpty()) {
            makeDefault(r, left.getJSONObject(0));
        }
        return list(r);
    }

    /** The old form: is_default, consignee, province, city, address, mobile; no district, which a new city clears. */
    static Object save(Req r) {
        JSONObject a = own(r, r.path.split("/")[1]);
        if (!r.need("city").equals(a.getString("city"))) {
            a.put("district", "");
        }
        for (String k : FIELDS) {
            if (!k.equals("district")) {
                a.put(k, r.need(k));
            }
        }
        if ("1".equals(r.p("is_default"))) {
            makeDefault(r, a);
        }
        return a;
    }

    static Object regions(Req r) {
        JSONArray out = new JSONArray();
        String parent = r.path.split("/")[2];
        for (Object o : r.store.list("regions")) {
            if (parent.equals(((JSONObject) o).getString("parent_id"))) {
                out.add(o);
            }
        }
        return out;
    }
}
