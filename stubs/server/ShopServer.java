/* Shop server stand-in: an HTTP server on loopback (com.sun.net.httpserver) that answers the app's API paths in the envelope NetWebManager.parseResponse reads, checks the AntiSpam sign, and serves placeholder images (/img/...) and topic pages (/page/topic/{id}). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ShopServer {
    public static final int DEFAULT_PORT = 18265;
    private static final Pattern LOCAL = Pattern.compile("\"(/(?:img|page)/)");
    private static ShopServer running;

    public interface Handler {
        Object handle(Req r);
    }

    public static final class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final class Reply {
        final Object items;
        final int num;
        final boolean more;

        public Reply(Object items, int num, boolean more) {
            this.items = items;
            this.num = num;
            this.more = more;
        }

        public static Reply page(List<?> items, boolean more) {
            return new Reply(items, items.size(), more);
        }
    }

    /** An answer sent as it is, without the envelope (the old signing service's answers). */
    public static final class Raw {
        final JSONObject body;

        public Raw(JSONObject body) {
            this.body = body;
        }
    }

    public final int port;
    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private ShopServer(int port) throws IOException {
        store = Store.load();
        UserApi.register(routes);
        HomeApi.register(routes);
        CartApi.register(routes);
        LotteryApi.register(routes);
        RemindApi.register(routes);
        MessageApi.register(routes);
        SearchApi.register(routes);
        TopicApi.register(routes);
        CommunityApi.register(routes);
        AddressApi.register(routes);
        BonusApi.register(routes);
        LoginApi.register(routes);
        SelfApi.register(routes);
        OrderApi.register(routes);
        MyOrderApi.register(routes);
        IdentityApi.register(routes);
        CheckoutNeedsApi.register(routes);
        ShopApi.register(routes);
        GoodsApi.register(routes);
        ShopCartApi.register(routes);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        this.port = http.getAddress().getPort();
    }

    public static synchronized ShopServer start(int port) {
        if (running == null) {
            try {
                running = new ShopServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("shop server stand-in on http://127.0.0.1:" + s.port + "/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, byte[]> files = new HashMap<>();
            Req r = new Req(store, path, params(ex, files), files);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = "http://" + (host == null ? "127.0.0.1:" + port : host);
            if (path.startsWith("page/topic/")) {
                JSONObject t = store.find("topics", "topic_id", path.substring(11));
                String html = t == null ? null : TopicApi.page(t);
                send(ex, t == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : local(html, host));
                return;
            }
            Handler h = routes.getOrDefault(path, routes.get(path.replaceAll("/\\d+(?=/|$)", "/{id}")));
            JSONObject body;
            if (h == null) {
                body = error(404, "no such endpoint: " + path);
            } else {
                try {
                    synchronized (store) {
                        if (!path.equals("client/getDeviceToken") && !path.equals("alipay/notify")) {
                            checkSign(r);
                        }
                        Object result = h.handle(r);
                        body = result instanceof Raw ? ((Raw) result).body : ok(result);
                    }
                } catch (Fail f) {
                    body = error(f.status, f.getMessage());
                }
            }
            send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", local(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect), host));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", error(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void checkSign(Req r) {
        String cuid = r.p("sig"), ts = r.p("timestamp"), sign = r.p("sign");
        if (cuid == null || sign == null || ts == null || !ts.matches("\\d{1,18}")) {
            throw new Fail(40000, "签名错误");
        }
        int status = store.checkDevice(cuid, ts, r.p("v"), sign);
        if (status != 0) {
            throw new Fail(status, status == 41000 ? "设备未注册" : status == 42000 ? "设备令牌已过期" : "签名错误");
        }
    }

    private static JSONObject ok(Object result) {
        Reply reply = result instanceof Reply ? (Reply) result
                : new Reply(result, result instanceof List ? ((List<?>) result).size() : result == null ? 0 : 1, false);
        JSONObject data = new JSONObject();
        data.put("num_items", reply.num);
        data.put("has_more", reply.more);
        data.put("items", reply.items);
        return envelope(0, data);
    }

    private static JSONObject error(int status, String message) {
        JSONObject data = new JSONObject();
        data.put("alert_msg", message);
        return envelope(status, data);
    }

    private static JSONObject envelope(int status, JSONObject data) {
        JSONObject meta = new JSONObject();
        meta.put("status", status);
        JSONObject o = new JSONObject();
        o.put("meta", meta);
        o.put("data", data);
        return o;
    }

    private static byte[] local(String text, String host) {
        return LOCAL.matcher(text).replaceAll(Matcher.quoteReplacement("\"" + host) + "$1").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(new String(body, StandardCharsets.ISO_8859_1), type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), p, files);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(String body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String head = part.substring(0, split), value = part.substring(split + 4).replaceFirst("\r\n$", "");
            if (head.contains("filename=")) {
                files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x808080, w = 64, h = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
