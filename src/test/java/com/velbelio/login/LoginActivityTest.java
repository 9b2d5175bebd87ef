/*
 * Tests the account-and-password login screen reached from mobile login's "more ways" link. It
 * covers the form's checks, login through ShareSDK's Wechat platform, and recovering a password by
 * SMS code through the forget and reset screens. tap resets toasts, clicks, then waits for a
 * login, a toast or a started screen, so each assertion reads the answer to the latest tap only.
 */
package com.velbelio.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.ForgetPasswordActivity;
import com.velbelio.activity.LoginActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.PwdResetActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Kept so a test can check that the first login screen also finishes.
     */
    private MobileLoginActivity mobileLogin;

    private LoginActivity openMoreWays() {
        mobileLogin = launch(MobileLoginActivity.class, new Intent());
        mobileLogin.findViewById(R.id.more_login_ways_tv).performClick();
        return (LoginActivity) follow(mobileLogin);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Any of the three answers ends the wait, with a 5 s limit.
        idleUntil(() -> LCApplication.isLoggedIn() || ShadowToast.getLatestToast() != null
                || shadowOf(activity).peekNextStartedActivity() != null, 5000);
    }

    @Test
    public void passwordLogsInAndClosesBothLoginScreens() {
        LoginActivity login = openMoreWays();
        // In the seed data these credentials belong to user 1001.
        type(login, R.id.mobile_et, "test");
        type(login, R.id.password_et, "test123");
        tap(login, R.id.login_btn);
        assertEquals("1001", LCApplication.getCurrentUser().getUserId());
        assertTrue(login.isFinishing());
        // A password login closes the mobile login screen under it as well.
        assertTrue(mobileLogin.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = openMoreWays();
        // The checks run in order: name first, then password, then the server. Empty fields give
        // the name toast, a name alone gives the password toast, and a wrong password gives the
        // server's error.
        tap(login, R.id.login_btn);
        assertEquals("请输入用户名/手机号/邮箱", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobile_et, "test");
        tap(login, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_et, "wrong-password");
        tap(login, R.id.login_btn);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LCApplication.isLoggedIn());
    }

    @Test
    public void thirdPartyLoginNeedsThePlatformsApp() {
        LoginActivity login = openMoreWays();
        // With no account granted on the platform, the tap logs nobody in.
        tap(login, R.id.loginApp_tecentWeixin);
        assertFalse(LCApplication.isLoggedIn());

        Map<String, String> account = new HashMap<>();
        account.put("token", "wx-token");
        account.put("userID", "wx-open-1401");
        account.put("unionid", "wx-union-1401");
        // Grants a fake Wechat account so the login can go on. The finally block clears it so
        // later tests find no account.
        ShareSDK.getPlatform(Wechat.NAME).grantAccount(account);
        try {
            tap(login, R.id.loginApp_tecentWeixin);
        } finally {
            ShareSDK.getPlatform(Wechat.NAME).grantAccount(null);
        }
        // These Wechat IDs belong to user 1401 in the seed data.
        assertEquals("1401", LCApplication.getCurrentUser().getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordIsRecoveredBySmsCode() {
        JSONObject user = server.store.find("users", "user_id", "1001");
        String mobile = user.getString("mobile");
        LoginActivity login = openMoreWays();
        login.findViewById(R.id.forgot_password_tv).performClick();
        // "Forgot password" opens a popup window, and its phone option starts the forget screen.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.find_by_phone).performClick();
        ForgetPasswordActivity forget = (ForgetPasswordActivity) follow(login);

        type(forget, R.id.mobile_et, mobile);
        forget.findViewById(R.id.get_verify_code_btn).performClick();
        // The code button disables once a code has gone out.
        idleUntil(() -> !forget.findViewById(R.id.get_verify_code_btn).isEnabled(), 5000);
        type(forget, R.id.verifycode_et, smsCode(mobile));
        tap(forget, R.id.next_btn);
        PwdResetActivity reset = (PwdResetActivity) follow(forget);

        try {
            type(reset, R.id.password_et, "newpass1");
            type(reset, R.id.password_confirm_et, "newpass1");
            tap(reset, R.id.next_btn);
            // The reset changed the stored user in place. The finally block puts back test123,
            // which other tests log in with.
            assertEquals("newpass1", user.getString("password"));
            // After a reset the app sends the user to mobile login.
            assertEquals(MobileLoginActivity.class.getName(),
                    shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        } finally {
            user.put("password", "test123");
        }
    }
}
