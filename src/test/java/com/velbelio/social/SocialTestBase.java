package com.velbelio.social;

import com.velbelio.AppTestBase;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Before;

import java.util.TreeMap;

import static org.junit.Assert.assertTrue;

/** Each test starts logged out; login() signs a seed user in through login/userLogin as LoginActivity does. */
public abstract class SocialTestBase extends AppTestBase {

    @Before
    public void loggedOut() {
        if (LCApplication.isLoggedIn()) {
            LCApplication.logout(app());
        }
    }

    protected static User login(String name, String password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", name);
        params.put("password", password);
        final User[] user = new User[1];
        NetWebManager.getInstance().request("login/userLogin", params, true, new NetWebManager.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                user[0] = com.a.a.a_2.a(com.a.a.a_2.a(response.body, CommonResponse.class).getItems(), User.class);
            }
        });
        idleUntil(() -> user[0] != null, 10000);
        assertTrue(user[0] != null);
        LCApplication.getInstance().setUser(user[0]);
        return user[0];
    }
}
