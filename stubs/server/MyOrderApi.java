/* Shop server stand-in: the user's orders through their states (0 unpaid, 1 paid, 2 shipped, 3 received, 4 closed) — lists by state, detail with its shipment, cancel request, confirm receipt, tracking, return or exchange requests, evaluations. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class MyOrderApi {
    private static final String[] STATUS_NAMES = {"待付款", "待发货", "已发货", "已完成", "已关闭"};

    private MyOrderApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("user/order", MyOrderApi::list);
        m.put("user/afterSer", MyOrderApi::afterSales);
        m.put("user/orderinfo", r -> view(r.store, OrderApi.own(r, "order_id", r.need("order_id"))));
        m.put("order/cancelOrder", MyOrderApi::cancel);
        m.put("order/confirmReceipt", MyOrderApi::confirmReceipt);
        m.put("shipping/get", MyOrderApi::shipping);
        m.put("returns/add", r -> afterSale(r, "return"));
        m.put("swapgoods/add", r -> afterSale(r, "swap"));
        m.put("goods/goodsEvaluate", MyOrderApi::evaluation);
        m.put("goods/addGoodsEvaluate", MyOrderApi::evaluate);
    }

    static JSONObject images(String url) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"orig", "mid", "tmb", "self_img"}) {
            v.put(k, url);
        }
        return v;
    }

    /** The record of the given list (after sales, evaluations) that belongs to the order's line. */
    static JSONObject ofLine(Store s, String list, JSONObject order, JSONObject line) {
        for (Object o : s.list(list)) {
            JSONObject a = (JSONObject) o;
            if (order.getString("order_id").equals(a.getString("order_id")) && line.getString("rec_id").equals(a.getString("rec_id"))) {
                return a;
            }
        }
        return null;
    }

    static JSONObject lineView(Store s, JSONObject order, JSONObject line) {
        JSONObject goods = s.find("goods", "goods_id", line.get("goods_id")), sku = OrderApi.sku(goods, line.get("goods_sku_sn"));
        JSONObject after = ofLine(s, "after_sales", order, line);
        JSONObject v = new JSONObject(true);
        v.put("rec_id", line.get("rec_id"));
        v.put("order_id", order.get("order_id"));
        v.put("goods_id", goods.get("goods_id"));
        v.put("sku_sn", sku.get("goods_sku_sn"));
        v.put("goods_name", goods.get("goods_name"));
        v.put("sku_info", sku.get("type_keys"));
        v.put("amount", line.getString("amount"));
        v.put("price", OrderApi.money(line.containsKey("price") ? OrderApi.dec(line.get("price")) : OrderApi.unitPrice(s, goods, sku)));
        v.put("images", images(goods.getString("goods_image")));
        v.put("pack_num", "0");
        v.put("wrapper_id", OrderApi.dec(line.getOrDefault("pack_fee", "0")).signum() > 0 ? 1 : 0);
        v.put("pay_note", line.getOrDefault("pay_note", ""));
        v.put("is_gift", "0");
        v.put("evaluate_status", line.getIntValue("evaluated") == 1 ? "1" : "3");
        v.put("is_forbid_return", 0);
        v.put("return_button", after == null && order.getIntValue("status") == 3 ? "1" : "0");
        v.put("return_status_text", after == null ? "申请售后" : after.getString("type").equals("return") ? "退货审核中" : "换货审核中");
        v.put("return_status", after != null && after.getString("type").equals("return") ? 1 : 0);
        v.put("swap_status", after != null && after.getString("type").equals("swap") ? 1 : 0);
        return v;
    }

    static boolean evaluated(JSONObject order) {
        for (Object l : order.getJSONArray("lines")) {
            if (((JSONObject) l).getIntValue("evaluated") != 1) {
                return false;
            }
        }
        return true;
    }

    /** The order as the app's Order reads it; paid orders carry their shipment as one sub-order. */
    static JSONObject view(Store s, JSONObject order) {
        int status = order.getIntValue("status");
        BigDecimal goods = BigDecimal.ZERO, paid = BigDecimal.ZERO, pack = BigDecimal.ZERO;
        JSONArray lines = new JSONArray();
        int amount = 0;
        for (Object o : order.getJSONArray("lines")) {
            JSONObject line = (JSONObject) o, v = lineView(s, order, line);
            JSONObject sku = OrderApi.sku(s.find("goods", "goods_id", line.get("goods_id")), line.get("goods_sku_sn"));
            BigDecimal count = BigDecimal.valueOf(line.getIntValue("amount"));
            goods = goods.add((line.containsKey("shop_price") ? OrderApi.dec(line.get("shop_price")) : OrderApi.dec(sku.get("price"))).multiply(count));
            paid = paid.add(OrderApi.dec(v.get("price")).multiply(count));
            pack = pack.add(OrderApi.dec(line.getOrDefault("pack_fee", "0")));
            amount += line.getIntValue("amount");
            lines.add(v);
        }
        BigDecimal couponRed = OrderApi.dec(order.getOrDefault("coupon_red", "0")), promotion = goods.subtract(paid);
        JSONObject v = new JSONObject(true);
        v.put("order_id", order.get("order_id"));
        v.put("order_sn", order.get("order_sn"));
        v.put("status", String.valueOf(status));
        v.put("status_name", STATUS_NAMES[status]);
        v.put("cancel_status", order.getString("cancel_status"));
        v.put("created_on", order.get("created_on"));
        v.put("description", lines.getJSONObject(0).get("goods_name"));
        v.put("amount", String.valueOf(amount));
        v.put("total_goods_price", OrderApi.money(goods));
        v.put("pay_fee", OrderApi.money(goods));
        v.put("discount", OrderApi.money(promotion));
        v.put("coupon_red", OrderApi.money(couponRed));
        v.put("promotion_fee", OrderApi.money(promotion.add(couponRed)));
        v.put("pack_fee", OrderApi.money(pack));
        v.put("shipping_fee", "0.00");
        v.put("price", OrderApi.money(paid.subtract(couponRed).max(BigDecimal.ZERO).add(pack)));
        v.put("promotionmsg", "");
        v.put("pay_type", order.get("pay_type"));
        v.put("pay_time_out", status == 0 ? Math.max(0, Store.millis(order.getString("created_on")) + OrderApi.PAY_TIME - System.currentTimeMillis()) / 1000 : 0);
        for (String k : new String[]{"consignee", "mobile", "address", "note"}) {
            v.put(k, order.get(k));
        }
        v.put("id_number", order.getOrDefault("id_number", ""));
        v.put("id_number_img", order.getOrDefault("id_number_img", ""));
        JSONObject shipping = order.getJSONObject("shipping");
        v.put("tracking_number", shipping == null ? "" : shipping.get("shipping_sn"));
        v.put("is_can_receive", status == 2 ? 1 : 0);
        v.put("is_display_comment_button", status == 3 ? "1" : "0");
        v.put("is_evaluate", evaluated(order) ? "1" : "0");
        JSONObject share = s.data.getJSONObject("red_share");
        v.put("red_share_is_disp", status >= 1 && status <= 3 && share != null ? "1" : "0");
        if (share != null) {
            v.put("red_share_title", share.get("title"));
            v.put("red_share_rules", share.get("rules"));
            v.put("red_share_banner", share.get("banner"));
            v.put("red_share_url", share.get("url"));
        }
        v.put("goods", lines);
        JSONArray sons = new JSONArray();
        if (status >= 1) {
            JSONObject son = new JSONObject(true);
            son.put("status", String.valueOf(status));
            son.put("order_shipping_status", status == 4 ? 2 : status == 1 ? 3 : shipping == null ? 4 : 5);
            if (shipping != null) {
                JSONArray steps = shipping.getJSONArray("items");
                son.put("shipper", shipping.get("shipping_name"));
                son.put("tracking_number", shipping.get("shipping_sn"));
                son.put("shipping_process", steps.get(steps.size() - 1));
            }
            son.put("goods", JSON.parseArray(lines.toJSONString()));
            sons.add(son);
        }
        v.put("son_goods", sons);
        return v;
    }

    static List<JSONObject> mine(Req r) {
        String uid = r.user().getString("user_id");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : r.store.list("orders")) {
            if (uid.equals(((JSONObject) o).getString("user_id"))) {
                out.add((JSONObject) o);
            }
        }
        out.sort((a, b) -> Long.compare(Store.millis(b.getString("created_on")), Store.millis(a.getString("created_on"))));
        return out;
    }

    static ShopServer.Reply page(Req r, List<JSONObject> orders) {
        int count = Math.max(1, r.i("count", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
        JSONArray out = new JSONArray();
        for (int i = from; i < orders.size() && i < from + count; i++) {
            out.add(view(r.store, orders.get(i)));
        }
        return ShopServer.Reply.page(out, from + count < orders.size());
    }

    /** type 1 all, 2 unpaid, 3 paid (to ship), 4 shipped, 6 received and not all evaluated. */
    static Object list(Req r) {
        int type = r.i("type", 1);
        if (type < 1 || type > 6 || type == 5) {
            throw new ShopServer.Fail(10001, "参数错误 type");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : mine(r)) {
            int status = o.getIntValue("status");
            if (type == 1 || (type <= 4 && status == type - 2) || (type == 6 && status == 3 && !evaluated(o))) {
                out.add(o);
            }
        }
        return page(r, out);
    }

    /** Received orders, whose goods may be returned or exchanged. */
    static Object afterSales(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : mine(r)) {
            if (o.getIntValue("status") == 3) {
                out.add(o);
            }
        }
        return page(r, out);
    }

    static Object cancel(Req r) {
        JSONObject order = OrderApi.own(r, "order_id", r.need("order_id"));
        String cause = r.need("cancel_cause");
        if (order.getIntValue("status") != 1 || order.getString("cancel_status") != null) {
            throw new ShopServer.Fail(10011, "订单当前不能取消");
        }
        order.put("cancel_status", "0");
        order.put("cancel_cause", cause);
        return view(r.store, order);
    }

    static Object confirmReceipt(Req r) {
        JSONObject order = OrderApi.own(r, "order_id", r.need("order_id"));
        if (order.getIntValue("status") != 2) {
            throw new ShopServer.Fail(10011, "订单当前不能确认收货");
        }
        order.put("status", 3);
        order.put("received_on", Store.time(System.currentTimeMillis()));
        return view(r.store, order);
    }

    /** The carrier, the tracking number and the steps, newest first. */
    static Object shipping(Req r) {
        JSONObject shipping = OrderApi.own(r, "order_id", r.need("order_id")).getJSONObject("shipping");
        if (shipping == null) {
            throw new ShopServer.Fail(10013, "暂无物流信息");
        }
        JSONObject v = shipping.clone();
        JSONArray steps = new JSONArray(new ArrayList<>(shipping.getJSONArray("items")));
        Collections.reverse(steps);
        v.put("items", steps);
        return v;
    }

    static JSONObject ownLine(JSONObject order, String field, Object value) {
        JSONObject line = Store.find(order.getJSONArray("lines"), field, value);
        if (line == null) {
            throw new ShopServer.Fail(10004, "订单中没有这件商品");
        }
        return line;
    }

    static JSONArray saveFiles(Req r, String prefix) {
        JSONArray urls = new JSONArray();
        for (int i = 0; r.files.containsKey("imgs[" + i + "]"); i++) {
            urls.add("/img/" + prefix + "-" + i + ".png");
        }
        return urls;
    }

    /** A return (returns/add) or an exchange (swapgoods/add) of some of a received good, waiting for review. */
    static Object afterSale(Req r, String type) {
        JSONObject order = OrderApi.own(r, "order_id", r.need("order_id"));
        JSONObject line = null;
        for (Object o : order.getJSONArray("lines")) {
            JSONObject l = (JSONObject) o;
            if (l.getString("goods_id").equals(r.need("goods_id")) && l.getString("goods_sku_sn").equals(r.need("goods_sku_sn"))) {
                line = l;
            }
        }
        if (line == null) {
            throw new ShopServer.Fail(10004, "订单中没有这件商品");
        }
        if (order.getIntValue("status") != 3 || ofLine(r.store, "after_sales", order, line) != null) {
            throw new ShopServer.Fail(10011, "这件商品当前不能申请售后");
        }
        int number = r.i(type + "_number", 0);
        if (number < 1 || number > line.getIntValue("amount")) {
            throw new ShopServer.Fail(10001, "申请数量不正确");
        }
        JSONArray all = r.store.list("after_sales");
        JSONObject a = new JSONObject(true);
        a.put("after_sale_id", String.valueOf(OrderApi.nextId(all, "after_sale_id")));
        a.put("type", type);
        a.put("user_id", order.get("user_id"));
        a.put("order_id", order.get("order_id"));
        a.put("rec_id", line.get("rec_id"));
        a.put("goods_id", line.get("goods_id"));
        a.put("goods_sku_sn", line.get("goods_sku_sn"));
        a.put("number", number);
        a.put("reason", r.need(type + "_reason"));
        a.put("note", r.need(type + "_note"));
        a.put("imgs", saveFiles(r, "aftersale-" + a.getString("after_sale_id")));
        a.put("status", 0);
        a.put("add_time", Store.time(System.currentTimeMillis()));
        all.add(a);
        return a;
    }

    /** The tags to pick from for each goods score, and the buyer's evaluation of the good once made. */
    static Object evaluation(Req r) {
        JSONObject order = OrderApi.own(r, "order_id", r.need("order_id"));
        JSONObject line = ownLine(order, "rec_id", r.need("rec_id")), e = ofLine(r.store, "goods_evaluations", order, line);
        JSONObject v = new JSONObject(true);
        v.put("goods_img", r.store.find("goods", "goods_id", line.get("goods_id")).get("goods_image"));
        v.put("tags", r.store.data.get("evaluate_tags"));
        v.put("goods_score", e == null ? "" : e.getString("goods_score"));
        v.put("logistics_score", e == null ? "" : e.getString("logistics_score"));
        v.put("checked_tags", e == null ? new JSONArray() : e.get("tags"));
        v.put("content", e == null ? "" : e.get("content"));
        JSONArray imgs = new JSONArray();
        for (Object url : e == null ? new JSONArray() : e.getJSONArray("imgs")) {
            JSONObject img = new JSONObject();
            img.put("origin_img", url);
            imgs.add(img);
        }
        v.put("imgs", imgs);
        v.put("video", e == null || e.get("video") == null ? "" : e.getJSONObject("video").toJSONString());
        return v;
    }

    /** Scores are 20 to 100 in steps of 20; the tags must be among those offered for the goods score. */
    static Object evaluate(Req r) {
        JSONObject order = OrderApi.own(r, "order_id", r.need("order_id"));
        JSONObject line = ownLine(order, "rec_id", r.need("rec_id"));
        if (order.getIntValue("status") != 3 || ofLine(r.store, "goods_evaluations", order, line) != null) {
            throw new ShopServer.Fail(10011, "这件商品当前不能评价");
        }
        int goodsScore = r.i("goods_score", 0), logisticsScore = r.i("logistics_score", 0);
        if (goodsScore < 20 || goodsScore > 100 || goodsScore % 20 != 0 || logisticsScore < 20 || logisticsScore > 100 || logisticsScore % 20 != 0) {
            throw new ShopServer.Fail(10001, "请选择评分");
        }
        JSONArray offered = r.store.data.getJSONArray("evaluate_tags").getJSONArray(goodsScore / 20 - 1), tags = new JSONArray();
        for (String tag : r.need("tags").split(",")) {
            if (!offered.contains(tag)) {
                throw new ShopServer.Fail(10001, "评价标签不正确");
            }
            tags.add(tag);
        }
        JSONArray all = r.store.list("goods_evaluations");
        JSONObject e = new JSONObject(true);
        e.put("evaluate_id", String.valueOf(OrderApi.nextId(all, "evaluate_id")));
        e.put("user_id", order.get("user_id"));
        e.put("order_id", order.get("order_id"));
        e.put("rec_id", line.get("rec_id"));
        e.put("goods_id", line.get("goods_id"));
        e.put("goods_sku_sn", line.get("goods_sku_sn"));
        e.put("goods_score", String.valueOf(goodsScore));
        e.put("logistics_score", String.valueOf(logisticsScore));
        e.put("tags", tags);
        e.put("content", r.p("content", ""));
        e.put("imgs", saveFiles(r, "evaluate-" + e.getString("evaluate_id")));
        if (r.files.containsKey("video")) {
            JSONObject video = new JSONObject(true);
            video.put("video_url", "/img/evaluate-" + e.getString("evaluate_id") + "-video.mp4");
            video.put("cover_img", "/img/evaluate-" + e.getString("evaluate_id") + "-cover.png");
            e.put("video", video);
        }
        e.put("add_time", Store.time(System.currentTimeMillis()));
        all.add(e);
        line.put("evaluated", 1);
        return e;
    }
}
