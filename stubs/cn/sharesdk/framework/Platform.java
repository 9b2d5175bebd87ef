package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a ShareSDK platform. No platform app (WeChat, QQ, Weibo ...) is installed here, so
 * sharing and authorizing answer the listener's onError with a "client not installed" error, as
 * ShareSDK does without the app; only an account granted by a test's own grantAccount call lets
 * authorize() complete.
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final int id;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private Map<String, String> grantedAccount;

    protected Platform(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the stored authorization. */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; in ShareSDK a true value also clears the platform's stored
        // web cookies.
        db.values.clear();
    }

    public void authorize() {
        if (grantedAccount == null) {
            fail(ACTION_AUTHORIZING);
            return;
        }
        db.values.putAll(grantedAccount);
        if (listener != null) {
            // Called at once on the caller's thread with an empty map; ShareSDK calls back later
            // from its own thread.
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    /**
     * For tests only: the account (keys "token", "userID", "unionid") that authorize() grants, as
     * if the platform's app were installed and the user agreed.
     */
    public void grantAccount(Map<String, String> account) {
        grantedAccount = account;
    }

    protected Throwable clientNotInstalled() {
        return new Exception(getClass().getSimpleName() + " client not installed");
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, clientNotInstalled());
        }
    }

    public static class ShareParams extends HashMap<String, Object> {

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setWxPath(String wxPath) {
            put("wxPath", wxPath);
        }

        public void setWxUserName(String wxUserName) {
            put("wxUserName", wxUserName);
        }
    }
}
