/* Shop server stand-in: the request sign, computed exactly as the antispam stand-in (stubs/jni/antispam.c) does. */
package server;

import java.nio.charset.StandardCharsets;

public final class Sign {
    private Sign() {
    }

    public static String sign(String cuid, String deviceToken, String timestamp, String versionCode, boolean flag) {
        return fnv("S", cuid, deviceToken, timestamp, versionCode, flag);
    }

    public static String local(String cuid, String nonce, String timestamp, String versionCode, boolean flag) {
        return fnv("L", cuid, nonce, timestamp, versionCode, flag);
    }

    public static boolean odd(String timestamp) {
        return Long.parseLong(timestamp) % 2 == 1;
    }

    private static String fnv(String kind, String a, String b, String c, String d, boolean flag) {
        String s = kind + "|" + n(a) + "|" + n(b) + "|" + n(c) + "|" + n(d) + (flag ? "|1" : "|0");
        long h = 0xcbf29ce484222325L;
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            h ^= x & 0xff;
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }

    private static String n(String s) {
        return s == null ? "" : s;
    }
}
