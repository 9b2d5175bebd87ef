/* Shop server stand-in: checkout and payment — pricing the checked cart lines with a red envelope or a coupon code, making an unpaid order from them, the Alipay/WeChat pay parameters, Alipay's paid notice, the payment failure log — and the older checkout's calls (price, coupon, order, server time, signing). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OrderApi {
    private static final Pattern QUOTA = Pattern.compile("满(\\d+(?:\\.\\d+)?)");
    static final long PAY_TIME = 3600000L;

    private OrderApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("order/price", OrderApi::price);
        m.put("order/securitypay", OrderApi::securityPay);
        m.put("order/securityrepay", OrderApi::securityRepay);
        m.put("alipay/notify", OrderApi::alipayNotify);
        m.put("paylog/log", OrderApi::payLog);
        m.put("order/coupon", OrderApi::oldCoupon);
        m.put("order/new/2", OrderApi::oldOrder);
        m.put("client/serverTime", OrderApi::serverTime);
        m.put("signature", OrderApi::signature);
    }

    static BigDecimal dec(Object v) {
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The user's cart lines, each given a cart_id (unique over all carts) when it has none yet. */
    static JSONArray cart(Store s, JSONObject user) {
        JSONArray lines = CartApi.cart(user);
        int max = 0;
        for (Object u : s.list("users")) {
            JSONArray other = ((JSONObject) u).getJSONArray("cart");
            for (int i = 0; other != null && i < other.size(); i++) {
                max = Math.max(max, other.getJSONObject(i).getIntValue("cart_id"));
            }
        }
        for (Object l : lines) {
            if (!((JSONObject) l).containsKey("cart_id")) {
                ((JSONObject) l).put("cart_id", String.valueOf(++max));
            }
        }
        return lines;
    }

    static JSONObject sku(JSONObject goods, Object skuSn) {
        return Store.find(goods.getJSONArray("skus"), "goods_sku_sn", skuSn);
    }

    /** The unit price paid now: the flash-sale price while the sale runs, else the SKU's discount price when it has one, else its price. */
    static BigDecimal unitPrice(Store s, JSONObject goods, JSONObject sku) {
        JSONObject second = GoodsApi.second(s, goods.get("goods_id"));
        if (second != null && Store.within(second.getString("start_time"), second.getString("end_time"))) {
            return dec(second.get("second_price"));
        }
        BigDecimal d = dec(sku.get("discount_price"));
        return d.signum() > 0 ? d : dec(sku.get("price"));
    }

    /** A price of the cart lines named by the request's carts ([{cart_id, amount}]), with the envelope and coupon applied; an item that sends its wrapper_id (both checkouts do) brings its own pack_fee and pay_note. */
    static final class Priced {
        final List<JSONObject> lines = new ArrayList<>();
        BigDecimal goods = BigDecimal.ZERO, promotion = BigDecimal.ZERO, pack = BigDecimal.ZERO, coupon = BigDecimal.ZERO, red = BigDecimal.ZERO;
        int amount;
        boolean crossBorder;
        JSONObject couponUsed, envelopeHeld;

        BigDecimal pay() {
            return goods.subtract(promotion).subtract(coupon).subtract(red).max(BigDecimal.ZERO).add(pack);
        }
    }

    static Priced price(Req r, JSONObject user, String carts, String couponSn, String envelopeSn) {
        Priced p = new Priced();
        JSONArray cart = cart(r.store, user), wanted = carts == null ? null : JSON.parseArray(carts);
        if (wanted == null || wanted.isEmpty()) {
            throw new ShopServer.Fail(10001, "请选择要结算的商品");
        }
        JSONArray crossBorder = r.store.list("cross_border_goods");
        for (Object o : wanted) {
            JSONObject w = (JSONObject) o, line = Store.find(cart, "cart_id", w.get("cart_id"));
            JSONObject goods = line == null ? null : r.store.find("goods", "goods_id", line.get("goods_id"));
            if (goods == null) {
                throw new ShopServer.Fail(10009, "购物车商品已失效，请返回购物车刷新");
            }
            JSONObject sku = sku(goods, line.get("goods_sku_sn")), wrap = w.containsKey("wrapper_id") ? w : line;
            int amount = w.getIntValue("amount") > 0 ? w.getIntValue("amount") : line.getIntValue("amount");
            BigDecimal count = BigDecimal.valueOf(amount), shop = dec(sku.get("price"));
            p.goods = p.goods.add(shop.multiply(count));
            p.promotion = p.promotion.add(shop.subtract(unitPrice(r.store, goods, sku)).multiply(count));
            p.pack = p.pack.add(dec(wrap.getOrDefault("pack_fee", "0")));
            p.amount += amount;
            p.crossBorder |= crossBorder.contains(goods.getString("goods_id"));
            JSONObject l = new JSONObject(true);
            l.put("cart_id", line.get("cart_id"));
            l.put("goods_id", goods.get("goods_id"));
            l.put("goods_sku_sn", sku.get("goods_sku_sn"));
            l.put("cat_code", goods.get("cat_code"));
            l.put("amount", amount);
            l.put("shop_price", money(shop));
            l.put("price", money(unitPrice(r.store, goods, sku)));
            l.put("pack_fee", money(dec(wrap.getOrDefault("pack_fee", "0"))));
            l.put("pay_note", wrap.getOrDefault("pay_note", ""));
            p.lines.add(l);
        }
        if (envelopeSn != null && !envelopeSn.isEmpty()) {
            JSONObject held = Store.find(user.getJSONArray("red_envelopes"), "bonus_id", envelopeSn);
            if (held != null && usable(r.store, held, p.lines)) {
                p.envelopeHeld = held;
                p.red = dec(r.store.bonus(held).get("red_money"));
            }
        }
        if (couponSn != null && !couponSn.isEmpty()) {
            JSONObject c = r.store.find("coupons", "coupon_sn", couponSn);
            if (c == null || !c.getString("used_by").isEmpty() || Store.millis(c.getString("use_end_time")) < System.currentTimeMillis()) {
                throw new ShopServer.Fail(10012, "优惠码无效或已被使用");
            }
            if (p.goods.subtract(p.promotion).compareTo(dec(c.get("access_amount"))) < 0) {
                throw new ShopServer.Fail(10012, "订单金额未达到优惠码的使用条件");
            }
            p.couponUsed = c;
            p.coupon = dec(c.get("coupon_money"));
        }
        return p;
    }

    /** An envelope held, unused and in its time applies when the lines it covers (its category for use type 2) reach its quota. */
    static boolean usable(Store s, JSONObject held, List<JSONObject> lines) {
        JSONObject b = s.bonus(held);
        if (held.getIntValue("used") != 0 || !Store.within(held.getString("use_start_time"), held.getString("use_end_time"))) {
            return false;
        }
        String cat = category(s, b);
        BigDecimal base = BigDecimal.ZERO;
        for (JSONObject l : lines) {
            if (cat == null || l.getString("cat_code").startsWith(cat)) {
                base = base.add(dec(l.get("price")).multiply(BigDecimal.valueOf(l.getIntValue("amount"))));
            }
        }
        Matcher quota = QUOTA.matcher(String.valueOf(b.get("access_quotas")));
        return base.signum() > 0 && base.compareTo(quota.find() ? dec(quota.group(1)) : BigDecimal.ZERO) >= 0;
    }

    /** The category (red_envelope_cats) that an envelope of use type 2 is limited to, or null when it applies to every good. */
    static String category(Store s, JSONObject envelope) {
        JSONObject cats = s.data.getJSONObject("red_envelope_cats");
        return envelope.getIntValue("use_type") == 2 && cats != null ? cats.getString(envelope.getString("red_envelope_id")) : null;
    }

    /** The current checkout sends carts; the older one sends data and reads a CheckPrice. */
    static Object price(Req r) {
        if (r.p("carts") == null && r.p("data") != null) {
            Priced p = price(r, r.user(), r.p("data"), null, null);
            JSONObject v = new JSONObject(true);
            v.put("total_goods_price", p.goods.doubleValue());
            v.put("total_fee", p.goods.subtract(p.promotion).doubleValue());
            v.put("discount", 0);
            v.put("pack_fee", p.pack.doubleValue());
            v.put("coupon_enable", true);
            v.put("usermsg", "");
            v.put("timestamp", Store.time(System.currentTimeMillis()));
            return v;
        }
        Priced p = price(r, r.user(), r.p("carts"), r.p("coupon_sn"), r.p("red_envelope_sn"));
        JSONObject v = new JSONObject(true);
        v.put("is_need_identify", p.crossBorder ? 1 : 0);
        v.put("total_amount", String.valueOf(p.amount));
        v.put("total_fee", money(p.goods));
        v.put("promotion_fee_discount", money(p.promotion));
        v.put("promotion_fee_full_cut", "0.00");
        v.put("coupon_fee", money(p.coupon));
        v.put("red_envelope_fee", money(p.red));
        v.put("package_fee", money(p.pack));
        v.put("discount_fee", money(p.promotion.add(p.coupon).add(p.red)));
        v.put("pay_fee", money(p.pay()));
        return v;
    }

    static int nextId(JSONArray in, String field) {
        int max = 0;
        for (Object o : in) {
            max = Math.max(max, ((JSONObject) o).getIntValue(field));
        }
        return max + 1;
    }

    /** Makes an unpaid order of the priced cart lines, takes them out of the cart, uses up the envelope and coupon, and answers its pay parameters. */
    static Object securityPay(Req r) {
        JSONObject user = r.user();
        Priced p = price(r, user, r.p("carts"), r.p("coupon_sn"), r.p("red_envelope_sn"));
        return payModel(r.store, makeOrder(r, user, p, r.p("address_id"), r.need("pay_type")), r.p("pay_type"));
    }

    static JSONObject makeOrder(Req r, JSONObject user, Priced p, String addressId, String payType) {
        JSONObject address = null;
        for (Object o : r.store.list("addresses")) {
            JSONObject a = (JSONObject) o;
            if (user.getString("user_id").equals(a.getString("user_id")) && a.getString("address_id").equals(addressId)) {
                address = a;
            }
        }
        if (address == null) {
            throw new ShopServer.Fail(10004, "请选择收货地址");
        }
        if (!payType.equals("alipay") && !payType.equals("wxpay")) {
            throw new ShopServer.Fail(10001, "不支持的支付方式");
        }
        JSONObject identity = p.crossBorder ? IdentityApi.chosen(r.store, user) : null;
        if (p.crossBorder && identity == null) {
            throw new ShopServer.Fail(10010, "订单含跨境商品，请先完成实名认证");
        }
        JSONArray orders = r.store.list("orders"), lines = new JSONArray();
        int orderId = nextId(orders, "order_id"), rec = 0;
        for (Object o : orders) {
            rec = Math.max(rec, nextId(((JSONObject) o).getJSONArray("lines"), "rec_id"));
        }
        for (JSONObject l : p.lines) {
            JSONObject line = l.clone();
            line.remove("cart_id");
            line.remove("cat_code");
            line.put("rec_id", String.valueOf(rec++));
            lines.add(line);
        }
        JSONObject order = new JSONObject(true);
        order.put("order_id", String.valueOf(orderId));
        order.put("order_sn", "V" + Store.time(System.currentTimeMillis()).replaceAll("\\D", "").substring(0, 8) + String.format("%05d", orderId));
        order.put("user_id", user.getString("user_id"));
        order.put("status", 0);
        order.put("created_on", Store.time(System.currentTimeMillis()));
        order.put("pay_type", payType);
        order.put("consignee", address.get("consignee"));
        order.put("mobile", address.get("mobile"));
        order.put("address", String.join(" ", address.getString("province"), address.getString("city"), address.getString("district"), address.getString("address")).replaceAll(" +", " "));
        order.put("note", r.p("note", ""));
        order.put("coupon_red", money(p.coupon.add(p.red)));
        if (identity != null) {
            order.put("id_number", identity.get("ID_number"));
            order.put("id_number_img", identity.get("id_fg_url"));
        }
        order.put("lines", lines);
        orders.add(order);
        JSONArray cart = CartApi.cart(user);
        for (JSONObject l : p.lines) {
            cart.remove(Store.find(cart, "cart_id", l.get("cart_id")));
        }
        if (p.envelopeHeld != null) {
            p.envelopeHeld.put("used", 1);
        }
        if (p.couponUsed != null) {
            p.couponUsed.put("used_by", user.getString("user_id"));
        }
        return order;
    }

    static JSONObject own(Req r, String field, Object value) {
        JSONObject o = r.store.find("orders", field, value);
        if (o == null || !o.getString("user_id").equals(r.user().getString("user_id"))) {
            throw new ShopServer.Fail(10004, "订单不存在");
        }
        return o;
    }

    static Object securityRepay(Req r) {
        JSONObject order = own(r, "order_sn", r.need("order_sn"));
        String payType = r.need("pay_type");
        if (order.getIntValue("status") != 0) {
            throw new ShopServer.Fail(10011, "订单已支付或已关闭");
        }
        if (!payType.equals("alipay") && !payType.equals("wxpay")) {
            throw new ShopServer.Fail(10001, "不支持的支付方式");
        }
        order.put("pay_type", payType);
        return payModel(r.store, order, payType);
    }

    /** Alipay's parameters name this running server's notice path as the notify_url. */
    static JSONObject payModel(Store s, JSONObject order, String payType) {
        String fee = MyOrderApi.view(s, order).getString("price"), sn = order.getString("order_sn");
        JSONObject arr = new JSONObject(true);
        if (payType.equals("alipay")) {
            String info = "_input_charset=\"utf-8\"&body=\"velbelio order " + sn + "\"&it_b_pay=\"1h\"&notify_url=\"http://127.0.0.1:"
                    + ShopServer.start(ShopServer.DEFAULT_PORT).port + "/alipay/notify\"&out_trade_no=\"" + sn + "\"&partner=\"2088000000000000\"&payment_type=\"1\""
                    + "&seller_id=\"pay@velbelio.example\"&service=\"mobile.securitypay.pay\"&subject=\"velbelio order\"&total_fee=\"" + fee + "\"";
            // The sign here is a random token rather than an RSA signature of info, so Alipay
            // would refuse these parameters, since it checks the sign against the partner's public
            // key before paying.
            arr.put("sign_pars", info + "&sign=\"" + Store.token() + "\"&sign_type=\"RSA\"");
        } else {
            arr.put("appid", "wxvelbelio0000001");
            arr.put("partnerid", "1900000109");
            arr.put("prepayid", "wx" + sn);
            arr.put("package", "Sign=WXPay");
            arr.put("noncestr", Store.token());
            arr.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay's app payment expects sign to be computed from the other fields with the
            // merchant's key, but this one is a random uppercase token, which WeChat would not
            // accept.
            arr.put("sign", Store.token().toUpperCase());
        }
        JSONObject v = new JSONObject(true);
        v.put("order_id", order.get("order_id"));
        v.put("order_sn", sn);
        v.put("pay_fee", fee);
        v.put("pay_notice_str", "订单已为您保留1小时，请在“我的订单”中尽快完成支付");
        v.put("pay_arr", arr);
        return v;
    }

    /** Alipay's server telling the shop that a trade is paid (it comes without the app's sign). */
    static Object alipayNotify(Req r) {
        JSONObject order = r.store.find("orders", "order_sn", r.need("out_trade_no"));
        if (order == null || !"TRADE_SUCCESS".equals(r.p("trade_status")) || dec(MyOrderApi.view(r.store, order).get("price")).compareTo(dec(r.p("total_fee"))) != 0) {
            throw new ShopServer.Fail(10011, "fail");
        }
        if (order.getIntValue("status") == 0) {
            order.put("status", 1);
            order.put("paid_on", Store.time(System.currentTimeMillis()));
        }
        return "success";
    }

    static Object payLog(Req r) {
        JSONObject log = new JSONObject(true);
        log.put("user_id", r.user().getString("user_id"));
        log.put("order_sn", r.need("order_sn"));
        log.put("pay_type", r.p("pay_type"));
        log.put("content", r.p("content"));
        log.put("add_time", Store.time(System.currentTimeMillis()));
        r.store.list("pay_logs").add(log);
        return log;
    }

    /** The older checkout's check of a coupon code: an empty coupon_status accepts it, as a fixed amount off (type 1). */
    static Object oldCoupon(Req r) {
        r.user();
        JSONObject c = r.store.find("coupons", "coupon_sn", r.need("redeem_code"));
        JSONObject v = new JSONObject(true);
        v.put("coupon_status", c == null ? "代金券不存在" : !c.getString("used_by").isEmpty() ? "您的代金券已被使用"
                : Store.millis(c.getString("use_end_time")) < System.currentTimeMillis() ? "您的代金券已经过期" : "");
        v.put("type", 1);
        v.put("discount", c == null ? 0 : dec(c.get("coupon_money")).doubleValue());
        return v;
    }

    /** The older checkout's order: data lines, an optional redeem_code (70004 used, 70005 expired, 70006 unknown); answers the order. */
    static Object oldOrder(Req r) {
        JSONObject user = r.user();
        String code = r.p("redeem_code");
        if (code != null) {
            JSONObject c = r.store.find("coupons", "coupon_sn", code);
            if (c == null) {
                throw new ShopServer.Fail(70006, "代金券不存在");
            }
            if (!c.getString("used_by").isEmpty()) {
                throw new ShopServer.Fail(70004, "您的代金券已被使用");
            }
            if (Store.millis(c.getString("use_end_time")) < System.currentTimeMillis()) {
                throw new ShopServer.Fail(70005, "您的代金券已经过期");
            }
        }
        Priced p = price(r, user, r.need("data"), code, null);
        JSONObject v = MyOrderApi.view(r.store, makeOrder(r, user, p, r.p("address_id"), r.need("pay_type")));
        // This chain adds pack_fee to price itself, so its price leaves the wrap out.
        v.put("price", money(dec(v.get("price")).subtract(dec(v.get("pack_fee")))));
        return v;
    }

    static Object serverTime(Req r) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject v = new JSONObject();
        v.put("utc_time", utc.format(System.currentTimeMillis()));
        return v;
    }

    /** The signing service of the older Alipay payment: a URL-encoded sign of data, or an error, sent without the envelope. */
    static Object signature(Req r) {
        JSONObject v = new JSONObject();
        String data = r.p("data");
        if (data == null || data.isEmpty()) {
            v.put("error", "缺少参数 data");
            return new ShopServer.Raw(v);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("velbelio-alipay-key&" + data).getBytes(StandardCharsets.UTF_8));
            v.put("signature", URLEncoder.encode(Base64.getEncoder().encodeToString(digest), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new ShopServer.Raw(v);
    }
}
