package com.velbelio.address;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.After;
import org.junit.Before;

import java.util.TreeMap;

/**
 * For tests of the user's own data: logs the seed user in as the password login does, and puts the
 * server's data back as it was after each test, so the tests that change it stay independent.
 */
public abstract class UserTestBase extends AppTestBase {
    private String seed;

    @Before
    public void keepServerData() {
        seed = JSON.toJSONString(server.store.data);
    }

    @After
    public void restoreServerDataAndLogOut() {
        synchronized (server.store) {
            server.store.data.clear();
            server.store.data.putAll(JSON.parseObject(seed, Feature.OrderedField));
        }
        if (LCApplication.isLoggedIn()) {
            LCApplication.logout(app());
        }
    }

    /** login/userLogin with the seed user (test / test123), then setUser as LoginActivity does. */
    protected static void login() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", "test");
        params.put("password", "test123");
        ApiResponse[] answer = new ApiResponse[1];
        NetWebManager.getInstance().request("login/userLogin", params, true, response -> answer[0] = response);
        idleUntil(() -> answer[0] != null, 10000);
        CommonResponse items = JSON.parseObject(answer[0].body, CommonResponse.class);
        app().setUser(JSON.parseObject(items.getItems(), User.class));
    }

    /** The home screen as the launcher's path opens it, the user agreement already accepted. */
    protected static MainActivity home() {
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);
        return launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** Taps the self tab, then the entry with the given id on it, and returns the screen that opens. */
    protected static Activity fromSelfTab(int entry) {
        MainActivity main = home();
        main.findViewById(R.id.self_menuitem).performClick();
        main.findViewById(entry).performClick();
        return follow(main);
    }

    /** The seed user's record on the server. */
    protected static JSONObject serverUser() {
        return server.store.find("users", "user_id", "1001");
    }
}
