/*
 * The host is one activity whose pages are fragments, found by tag. Each step waits for its page
 * with page before typing into it. passwordPage runs the shared phone, code and new-password
 * steps. The tests cover registering, resetting a password and then logging in, replacing a bound
 * number, and changing a password, which logs out and restarts from the loading screen.
 */
package com.velbelio.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.BindPhoneActivity;
import com.velbelio.activity.BindPhoneVerifyActivity;
import com.velbelio.activity.LoadingActivity;
import com.velbelio.activity.LoginAllInOneActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.PasswordModifyActivity;
import com.velbelio.activity.UnbindPhoneActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old login, binding and password screens that nothing opens, reached through the host. */
public class OldLoginScreensTest extends AppTestBase {
    /**
     * The all-in-one activity whose fragment manager page searches. Each test that uses page sets
     * it first.
     */
    private LoginAllInOneActivity allInOne;

    /** The page shown under the tag, once its request has answered and its slide-in has run. */
    private View page(String tag) {
        idleUntil(() -> allInOne.getSupportFragmentManager().findFragmentByTag(tag) != null
                && allInOne.getSupportFragmentManager().findFragmentByTag(tag).isResumed(), 5000);
        // Moves the main looper two seconds on, so the slide-in and anything it posts can finish
        // before the page is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return allInOne.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /**
     * Types into the activity's whole view tree, so one id works for any screen.
     */
    private static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * A plain click with no wait, for moves inside the activity that page waits for next.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /** Taps and waits for the answer: a toast, a started screen or the screen's finish. */
    private static void tap(View view, int id, Activity activity) {
        // Toasts are reset so an earlier one cannot end the wait.
        ShadowToast.reset();
        view.findViewById(id).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null
                || activity.isFinishing(), 5000);
    }

    /** The phone pages from the given one: the number, the SMS code sent to it, the password twice. */
    private View passwordPage(String phonePage, String mobile, String password) {
        // Goes from the given page to phone_verify and then phone_pwd_reset. Plain clicks are
        // enough here because each page call waits for the next page itself.
        View phone = page(phonePage);
        type(phone, R.id.phone_edittext, mobile);
        click(phone, R.id.next);
        View verify = page("phone_verify");
        type(verify, R.id.verifycode_edittext, smsCode(mobile));
        click(verify, R.id.next);
        View page = page("phone_pwd_reset");
        type(page, R.id.password_et, password);
        type(page, R.id.password_confirm_et, password);
        return page;
    }

    @Test
    public void allInOneRegistersANewNumber() {
        String mobile = "13600000601";
        allInOne = launch(LoginAllInOneActivity.class, new Intent());
        // The register button leads to the register phone page.
        page("login_register").findViewById(R.id.register_btn).performClick();
        tap(passwordPage("register", mobile, "secret601"), R.id.next_btn, allInOne);

        // Registering with a new number finishes the activity.
        assertTrue(allInOne.isFinishing());
        // The server created a user for the number with the chosen password, and the app is logged
        // in as that user.
        JSONObject user = server.store.find("users", "mobile", mobile);
        assertEquals("secret601", user.getString("password"));
        assertEquals(user.getString("user_id"), LCApplication.getCurrentUser().getUserId());
    }

    @Test
    public void allInOneResetsThePasswordAndLogsIn() {
        JSONObject user = server.store.find("users", "user_id", "1001");
        String mobile = user.getString("mobile");
        allInOne = launch(LoginAllInOneActivity.class, new Intent());
        // Login, then "forgot password" on the login page, leads to the phone_forget page.
        page("login_register").findViewById(R.id.login_btn).performClick();
        page("login").findViewById(R.id.forgot_password_tv).performClick();
        View password = passwordPage("phone_forget", mobile, "reset1001");
        try {
            click(password, R.id.next_btn);
            // A reset returns to the login page.
            View login = page("login");
            assertEquals("reset1001", user.getString("password"));
            type(login, R.id.mobile_et, mobile);
            type(login, R.id.password_et, "reset1001");
            tap(login, R.id.login_btn, allInOne);
        } finally {
            // Puts back test123, the password other tests use for user 1001.
            user.put("password", "test123");
        }
        assertTrue(allInOne.isFinishing());
        assertEquals("1001", LCApplication.getCurrentUser().getUserId());
    }

    @Test
    public void unbindThenBindAnotherNumber() {
        loginAs("1402");
        JSONObject user = server.store.find("users", "user_id", "1402");
        String old = user.getString("mobile"), mobile = "13700001402";
        UnbindPhoneActivity unbind = launch(UnbindPhoneActivity.class, new Intent().putExtra("mobile", old));
        View root = unbind.getWindow().getDecorView();
        // The code field is hidden until unbinding is asked for.
        assertFalse(unbind.findViewById(R.id.verifycode_edittext).isShown());
        unbind.findViewById(R.id.unbind_tv).performClick();
        // Tapping unbind sends a code to the old number; the test waits until the server has one.
        idleUntil(() -> smsCode(old) != null, 5000);
        type(unbind, R.id.verifycode_edittext, smsCode(old));
        tap(root, R.id.next, unbind);
        // The right code for the old number starts the bind screen.
        BindPhoneActivity bind = (BindPhoneActivity) follow(unbind);
        type(bind, R.id.phone_edittext, mobile);
        tap(bind.getWindow().getDecorView(), R.id.next, bind);
        BindPhoneVerifyActivity verify = (BindPhoneVerifyActivity) follow(bind);
        type(verify, R.id.verifycode_edittext, smsCode(mobile));
        tap(verify.getWindow().getDecorView(), R.id.next, verify);

        // Binding the new number ends on the main screen. The number changes both on the server
        // and for the current user.
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mobile, user.getString("mobile"));
        assertEquals(mobile, LCApplication.getCurrentUser().getMobile());
    }

    @Test
    public void passwordModifyNeedsTheCurrentPasswordThenLogsOut() {
        loginAs("1402");
        JSONObject user = server.store.find("users", "user_id", "1402");
        PasswordModifyActivity modify = launch(PasswordModifyActivity.class, new Intent());
        View root = modify.getWindow().getDecorView();
        type(modify, R.id.old_password_et, "not-my-password");
        type(modify, R.id.new_password_et, "setting456");
        type(modify, R.id.new_password_2_et, "setting456");
        // With all three fields filled the confirm button is enabled, even before the old password
        // is checked.
        assertTrue(root.findViewById(R.id.confirm).isEnabled());
        tap(root, R.id.confirm, modify);
        // A wrong current password is refused by the server, and the screen stays open.
        assertEquals("当前登录密码不正确", ShadowToast.getTextOfLatestToast());

        // The right current password, read from the server store.
        type(modify, R.id.old_password_et, user.getString("password"));
        tap(root, R.id.confirm, modify);
        // The change logs the user out. The loading screen, then the main screen, are started in
        // that order.
        assertEquals("setting456", user.getString("password"));
        assertFalse(LCApplication.isLoggedIn());
        assertEquals(LoadingActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
    }
}
