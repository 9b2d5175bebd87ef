package com.velbelio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velbelio.base.LCApplication;
import com.velbelio.model.User;
import com.velbelio.util.AppUtils;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

import server.ShopServer;
import server.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One Robolectric configuration for every test (the native sign library loads into one sandbox
 * only): the manifest's Application, the shop server stand-in on loopback, permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        server = ShopServer.start(ShopServer.DEFAULT_PORT);
    }

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /**
     * Puts the server's data back as shop.json seeds it, its relative times counted from now, so that the tests
     * that change it stay independent. The test's requests, running or still queued, answer first, so that no late answer (a toast such as 请先登录) reaches the next test.
     */
    @After
    public void restoreServerData() throws java.io.IOException {
        answerAll();
        synchronized (server.store) {
            server.store.data.clear();
            server.store.data.putAll(Store.load().data);
        }
    }

    /** Drops the image loader the Application set up, with its memory cache: each test's Application sets up its own. */
    @After
    public void dropImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** Each test starts logged out with an empty guest cart: both outlive the test's Application in static state. */
    @Before
    public void startLoggedOut() {
        if (LCApplication.isLoggedIn()) {
            LCApplication.logout(app());
        }
        AppUtils.saveCartList(null);
    }

    /** Lets every request sent so far answer on the main looper. */
    protected static void answerAll() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        idleUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty(), 5000);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the background requests have answered, or the time is up. */
    protected static void idleUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Starts the activity as the system would and returns it; the looper is left to the caller. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Destroys the test's activities, so their receivers on the app-wide broadcast manager hear no later test. */
    @After
    public void destroyActivities() {
        List<ActivityController<?>> controllers = new ArrayList<>(launched);
        launched.clear();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity already finished or destroyed by the test
            }
        }
    }

    /** Opens each activity that the given one started, as the system would, and returns the last. */
    protected static Activity follow(Activity from) {
        Intent next;
        Activity current = from;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            try {
                current = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return current;
    }

    /** The texts of the shown views, in tree order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view of the tree, in tree order, that the predicate picks. */
    protected static View find(View view, java.util.function.Predicate<View> p) {
        if (p.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every row of a list, built by its adapter as the list would show them. */
    protected static List<String> rowTexts(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                out.addAll(texts(row));
            }
        }
        return out;
    }

    protected static LCApplication app() {
        return (LCApplication) RuntimeEnvironment.getApplication();
    }

    /** One request as the screens make it, answered on the main looper. */
    protected static ApiResponse call(String path, Map<String, String> params, boolean get) {
        List<ApiResponse> answer = new ArrayList<>();
        NetWebManager.getInstance().request(path, params, get, answer::add);
        idleUntil(() -> !answer.isEmpty(), 10000);
        assertTrue(path + " answered", !answer.isEmpty());
        return answer.get(0);
    }

    /** Logs a user of the stand-in in through login/userLogin, then setUser, as LoginActivity does. */
    protected static User login(String name, String password) {
        Map<String, String> params = new TreeMap<>();
        params.put("username", name);
        params.put("password", password);
        User user = JSON.parseObject(NetWebManager.getInstance().getItems(call("login/userLogin", params, true)), User.class);
        app().setUser(user);
        return user;
    }

    /** The seed user, test / test123. */
    protected static User login() {
        return login("test", "test123");
    }

    /** Logs the stand-in's user in on the server and in the app, as a login kept from an earlier start. */
    protected static User loginAs(String userId) {
        String session = server.store.login(server.store.find("users", "user_id", userId)).toJSONString();
        User user = JSON.parseObject(session, User.class);
        app().setUser(user);
        return user;
    }

    /** The last SMS code the server stand-in sent to the number (as its owner reads it on the phone), or null. */
    protected static String smsCode(String mobile) {
        String code = null;
        synchronized (server.store) {
            for (Object o : server.store.list("sms_codes")) {
                if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                    code = ((JSONObject) o).getString("code");
                }
            }
        }
        return code;
    }

    /** A picker's content provider that only answers reads: each test's provider gives its query, type and file. */
    protected abstract static class PickerProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
