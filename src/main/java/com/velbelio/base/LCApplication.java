/*
 * Holds the app's process-wide state in static fields and sets it up once in onCreate: config,
 * colour templates, the image loader and its three option sets, the signed-in user restored from
 * AppPrefs, notifications and the push and chat SDKs. Other code reads this state through static
 * getters, so onCreate must have run before any of them that reach instance. login, setUser and
 * logout keep one user in four places at once: the static fields, ApiConfig, NetWebManager and
 * AppPrefs. These are written on sign-in and cleared together on logout. HTTPS key stores load
 * lazily, either from a stored file or from the bundled raw resource.
 */
package com.velbelio.base;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.velbelio.R;
import com.velbelio.manager.ApiClient;
import com.velbelio.manager.ColorManager;
import com.velbelio.manager.RequestCallback;
import com.velbelio.model.MessageNum;
import com.velbelio.model.PublicKeyCheck;
import com.velbelio.model.User;
import com.velbelio.model.UserAccount;
import com.velbelio.util.AppConfig;
import com.velbelio.util.AppInitializer;
import com.velbelio.util.LogUtil;
import com.velbelio.webUtil.AntiSpam;
import com.velbelio.webUtil.ApiConfig;
import com.velbelio.webUtil.NetWebManager;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;

public class LCApplication extends Application {
    public static NotificationManager notificationManager = null;
    public static String pushAppKey = null;
    public static String mechatAppId = null;
    public static String mechatAppSecret = null;
    public static PublicKeyCheck publicKeyCheck;
    /**
     * Filled from the package info in onCreate; stays 0 if the package lookup fails.
     */
    public static int versionCode;
    /**
     * Always replaced as a pair by loadKeyStores or loadKeyStoresFromStreams. getKeyStore loads
     * them on first use but getSecondKeyStore does not, so it returns null until one of those has
     * run.
     */
    public static KeyStore keyStore, secondKeyStore;
    public static Typeface fontAwesomeTypeface;
    public static Typeface typeface;
    /**
     * Read from the application's manifest meta-data in onCreate; null before that.
     */
    public static String channel = null;
    /**
     * Assigned first thing in onCreate; every static helper that reaches instance depends on that
     * having happened.
     */
    private static LCApplication instance;
    private static DisplayImageOptions defaultImageOptions;
    private static DisplayImageOptions peopleImageOptions;
    private static DisplayImageOptions transparentImageOptions;
    private static SimpleDateFormat dateFormat;
    /**
     * The one record of who is signed in: null means logged out, which isLoggedIn and
     * getMessageNum test.
     */
    private static User currentUser = null;
    /**
     * Created lazily only while a user is signed in, and set back to null on logout.
     */
    private static MessageNum messageNum = null;
    /**
     * Empty when logged out, but restoreUser sets it to null when no token was ever stored, so
     * callers cannot assume it is non-null.
     */
    public static String accessToken = "";
    /**
     * -1 means no expiry is known; login and restoreUser keep it in step with the "expire_id"
     * preference.
     */
    public static long expireId = -1;
    public static LCApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(instance);
    }

    /**
     * Not called from onCreate, so code that needs the chat client must call it after the
     * application has started.
     */
    public static void initEaseUI() {
        EMClient.getInstance().init(instance, null);
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Loads certificates on the first call only; later calls return the cached store until
     * loadCertificates runs again.
     */
    public static KeyStore getKeyStore() {
        if (keyStore == null) {
            loadCertificates();
        }
        return keyStore;
    }

    public static KeyStore getSecondKeyStore() {
        return secondKeyStore;
    }


    /**
     * Picks the certificate source from GlobalSettings. Type 0, the default, uses the bundled raw
     * resource. Any other type opens the file named by "current_https_cert" in the app's files
     * directory; for example, type 1 with "cert.bks" reads filesDir + "/cert.bks". A missing file
     * falls back to the bundled resource.
     */
    public static void loadCertificates() {
        GlobalSettings prefs = GlobalSettings.getInstance(getInstance());
        int type = prefs.getInt("current_https_cert_type",0);
        if(type!=0)
        {
            String path = prefs.getString("current_https_cert","");
            InputStream replaceInputStream = null;
            InputStream depreciatedInputStream=null;
            try {
                // The same file is opened twice because KeyStore.load consumes its stream, and
                // each store needs its own stream read from the start.
                replaceInputStream=new FileInputStream(getInstance().getFilesDir().getAbsolutePath()+"/"+path);
                depreciatedInputStream=new FileInputStream(getInstance().getFilesDir().getAbsolutePath()+"/"+path);
                loadKeyStoresFromStreams(replaceInputStream,depreciatedInputStream);
            } catch (FileNotFoundException e) {
                // stored certificate missing: fall back to the bundled one
                replaceInputStream=getInstance().getResources().openRawResource(R.raw.foobar);
                loadKeyStores(replaceInputStream);
            } finally {
                if (replaceInputStream != null) {
                    try {
                        replaceInputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }

        }
        else
        {
            loadKeyStores(getInstance().getResources().openRawResource(R.raw.foobar));
        }
    }

    public static DisplayImageOptions getTransparentImageOptions() {
        return transparentImageOptions;
    }

    /**
     * Order matters here. instance is set before anything else so static helpers work during
     * start-up. ColorManager is initialised before restoreUser, which sets its template id.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.loadConfig(this);
        AntiSpam.init(true);
        ColorManager.getInstance().init(this);
        AppInitializer.init(instance);
        ApplicationInfo appInfo  = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            versionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         channel = appInfo.metaData.getString("UMENG_CHANNEL");
        // Five loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3). A 6 * 1024 * 1024 =
        // 6,291,456-byte LRU memory cache. Disk files named by the MD5 of the URL. LIFO order, so
        // the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(5).memoryCache(new LruMemoryCache(6*1024 * 1024))
                .memoryCacheSize(6 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        initImageOptions();
        restoreUser();
        dateFormat= new SimpleDateFormat(DateFormat.is24HourFormat(getApplicationContext())? "" : "");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Both callbacks only log, so start-up never waits on or reacts to this initialisation.
        com.mechat.mechatlibrary.a_2.a(this, "", new com.mechat.mechatlibrary.c.e() {
            @Override
            public void a(String errMsg) {
                LogUtil.logDebug("LCApplication", "init MCSDK success");
            }

            @Override
            public void b(String errMsg) {
                LogUtil.logDebug("LCApplication", "init MCSDK failed");
            }
        });

        JPushInterface.setDebugMode(true);

        JPushInterface.init(this);
    }

    /**
     * Loads both stores from one stream: the first load reads it, reset rewinds it, and the second
     * load reads it again. The stream is closed in every case. Any failure is logged and
     * swallowed, leaving the stores created but possibly not loaded.
     */
    public static void loadKeyStores(InputStream bksFile) {
        try {
            keyStore = KeyStore.getInstance("");
            secondKeyStore = KeyStore.getInstance("");
            try {
                keyStore.load(bksFile, "123456".toCharArray());
                bksFile.reset();
                secondKeyStore.load(bksFile, "123456".toCharArray());
            } catch (Exception e) {
                LogUtil.logDebug("LCApplication", e.getMessage());
                e.printStackTrace();
            } finally {
                bksFile.close();
            }
        } catch (Throwable t) {
            LogUtil.logDebug("LCApplication", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Works like loadKeyStores, but each store reads its own stream, so no rewind is needed; both
     * streams are closed here whatever happens.
     */
    public static void loadKeyStoresFromStreams(InputStream currentStream,InputStream secondStream) {
        try {
            keyStore = KeyStore.getInstance("");
            secondKeyStore = KeyStore.getInstance("");
            try {
                keyStore.load(currentStream, "123456".toCharArray());
                secondKeyStore.load(secondStream, "123456".toCharArray());
            } catch (Exception e) {
                LogUtil.logDebug("LCApplication", e.getMessage());
                e.printStackTrace();
            } finally {
                currentStream.close();
                secondStream.close();
            }
        } catch (Throwable t) {
            LogUtil.logDebug("LCApplication", t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Builds the three shared option sets. Each uses one placeholder drawable for loading, for an
     * empty URI and for a failed load, caches in memory and on disk, and scales exactly.
     */
    public void initImageOptions() {
        defaultImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.demo_2)
                .showImageForEmptyUri(R.drawable.demo_2)
                .showImageOnFail(R.drawable.demo_2).cacheInMemory(true)
                .cacheOnDisk(true) // 是否緩存到SD Card上
                .imageScaleType(ImageScaleType.EXACTLY).build();

        transparentImageOptions= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true) // 是否緩存到SD Card上
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // The post-processor crops the centre 8/9 of each image. For 900 x 900 it starts at 900 /
        // 18 = 50 and keeps 900 * 8 / 9 = 800 pixels, trimming 50 from every edge.
        peopleImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.demo_people)
                .showImageForEmptyUri(R.drawable.demo_people)
                .showImageOnFail(R.drawable.demo_people).cacheInMemory(true)
                .cacheOnDisk(true) // 是否緩存到SD Card上
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap old) {
                        return Bitmap
                                .createBitmap(old, old.getWidth() / 18, old.getHeight() / 18,old.getWidth()*8/9,
                                        old.getHeight()*8/9);
                    }
                }).build();
    }

    /**
     * Created from the asset once and cached in a static field; the context is only used on that
     * first call.
     */
    public static Typeface getFontAwesomeTypeface(Context context){
        if(fontAwesomeTypeface ==null){
            fontAwesomeTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        }
        return fontAwesomeTypeface;
    }

    public static Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }


    public static DisplayImageOptions getDefaultImageOptions() {
        return defaultImageOptions;
    }

    public static DisplayImageOptions getPeopleImageOptions() {
        return peopleImageOptions;
    }

    /**
     * While signed in, creates an empty count on the first call. While logged out, it returns
     * whatever setMessageNum last stored, which after logout is null.
     */
    public static MessageNum getMessageNum() {
        if (currentUser != null && messageNum == null) {
            messageNum = new MessageNum();
        }
        return messageNum;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * setUser runs first, so the user is in place before the token. The token then goes to the
     * static field, ApiConfig and AppPrefs, and the expire id to the static field and AppPrefs, so
     * restoreUser can rebuild the session on the next launch.
     */
    public void login(UserAccount userAccount){
        setUser(userAccount.toUser());
        accessToken = userAccount.getToken();
        ApiConfig.getInstance().setToken(userAccount.getToken());
        expireId = userAccount.getExpire_id();
        AppPrefs.getInstance(this).setString("access_token", userAccount.getToken());
        AppPrefs.getInstance(this).setLong("expire_id", userAccount.getExpire_id());
    }

    /**
     * The user is kept as URL-encoded JSON under "authority". currentUser is assigned before the
     * try, so it changes even if a later step throws.
     */
    public void setUser(User currentUser_) {
        currentUser = currentUser_;
        try {
            String user = URLEncoder.encode(JSON.toJSONString(currentUser_),"utf-8");
            ApiConfig.getInstance().setUser(currentUser_);
            NetWebManager.getInstance().setUser(currentUser_);
            LogUtil.logDebug("setUser", "user stored");
            AppPrefs.getInstance(this).setString("authority",user);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses setUser and login: decodes "authority" back into a User and hands it, with the
     * stored token, to ApiConfig, NetWebManager and ColorManager. With no stored user, only
     * accessToken and expireId are read.
     */
    private void restoreUser() {
        String user = AppPrefs.getInstance(this).getString("authority", null);
        accessToken = AppPrefs.getInstance(this).getString("access_token",null);
        if (!TextUtils.isEmpty(user)) {
            try {
                user = URLDecoder.decode(user,"utf-8");
                currentUser = JSON.parseObject(user,User.class);
                ApiConfig.getInstance().setUser(currentUser);
                NetWebManager.getInstance().setUser(currentUser);
                ApiConfig.getInstance().setToken(accessToken);
                ColorManager.getInstance().setTemplate_id(currentUser.getTemplateId());
                LogUtil.logInfo("setUser", "user restored");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        expireId = AppPrefs.getInstance(this).getLong("expire_id", -1);
    }

    /**
     * The unbind request is sent with the token and user id read before anything is cleared. Its
     * answer is only logged, and local state is wiped straight away without waiting for it.
     */
    public static void logout(final Context context) {
        ColorManager.getInstance().setTemplate_id(0);
        String token = accessToken;
        String userId = currentUser.getUserId();
        ApiClient.getInstance(context).unbind(token, userId, new RequestCallback() {
            @Override
            public void success(Object o) {
                onUnbindSuccess((String) o);
            }

            public void onUnbindSuccess(String msg) {
                LogUtil.logDebug("LCApplication", "unbind success. msg: " + msg);
            }

            @Override
            public void failure(ApiClient.ApiError errorType, String msg) {
                LogUtil.logDebug("LCApplication", "unbind failed. msg: " + msg);
            }
        });
        currentUser = null;
        messageNum = null;
        accessToken = "";
        expireId = -1;
        ApiConfig.getInstance().setUser(null);
        NetWebManager.getInstance().setUser(null);
        ApiConfig.getInstance().setToken(null);
        AppPrefs.getInstance(context).setString("authority", null);
        // clear removes every preference, including the token and expire id written by login.
        AppPrefs.getInstance(context).clear();

    }

    public static void setMessageNum(MessageNum messageNum_) {
        messageNum = messageNum_;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
