package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's store of a platform's authorized account.
 */
public class PlatformDb {

    final HashMap<String, String> values = new HashMap<String, String>();

    public String getToken() {
        return values.get("token");
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String get(String key) {
        return values.get(key);
    }
}
