/*
 * Tests login by SMS code. The self tab opens mobile login; a code the test server recorded logs
 * in and is then removed. A wrong or already-used code is refused, the resend button counts down
 * thirty seconds, a malformed number is refused by the server, and the privacy link opens the web
 * page. sendCode and logIn reset toasts and wait for a visible answer, so each assertion sees only
 * its own step.
 */
package com.velbelio.login;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileLoginTest extends AppTestBase {
    private static final String MOBILE = "13800000000";

    private MobileLoginActivity openLogin() {
        return launch(MobileLoginActivity.class, new Intent());
    }

    /**
     * The wait ends when the code button disables after a code is sent, or when a toast reports a
     * refusal.
     */
    private static void sendCode(MobileLoginActivity login, String mobile) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.mobile_et)).setText(mobile);
        login.findViewById(R.id.get_verify_code_btn).performClick();
        idleUntil(() -> !login.findViewById(R.id.get_verify_code_btn).isEnabled() || ShadowToast.getLatestToast() != null, 5000);
    }

    /**
     * The wait ends on a login or a toast, with a 5 s limit.
     */
    private static void logIn(MobileLoginActivity login, String code) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.verifycode_et)).setText(code);
        login.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> LCApplication.isLoggedIn() || ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void smsCodeLogsInFromTheSelfTab() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.self_menuitem).performClick();
        TextView name = main.findViewById(R.id.name_tv);
        // The logged-out self tab shows the login/register label, and tapping it opens mobile
        // login.
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        MobileLoginActivity login = (MobileLoginActivity) follow(main);

        sendCode(login, MOBILE);
        // The code the test server recorded for the number.
        String code = smsCode(MOBILE);
        assertNotNull(code);
        logIn(login, code);

        assertEquals("1001", LCApplication.getCurrentUser().getUserId());
        assertTrue(login.isFinishing());
        // The name is filled later from the user's profile.
        idleUntil(() -> name.getText().toString().equals("测试用户"), 5000);
        assertEquals("测试用户", name.getText().toString());
        // The code is removed once used.
        assertNull(smsCode(MOBILE));
    }

    @Test
    public void wrongOrUsedCodeIsRefused() {
        MobileLoginActivity login = openLogin();
        sendCode(login, MOBILE);
        String code = smsCode(MOBILE);
        // Picks a code that cannot match the real one: if the real code is 000000, send 000001,
        // otherwise 000000.
        logIn(login, code.equals("000000") ? "000001" : "000000");
        assertFalse(LCApplication.isLoggedIn());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The right code still works after a wrong try.
        logIn(login, code);
        assertTrue(LCApplication.isLoggedIn());
        LCApplication.logout(app());
        login = openLogin();
        ((EditText) login.findViewById(R.id.mobile_et)).setText(MOBILE);
        // The same code, with no new one requested, is refused on a second login because it was
        // used up.
        logIn(login, code);
        assertFalse(LCApplication.isLoggedIn());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendWaitsThirtySeconds() {
        MobileLoginActivity login = openLogin();
        Button button = login.findViewById(R.id.get_verify_code_btn);
        sendCode(login, MOBILE);
        // The first tick shows 30 or, when a frame has moved the clock on before it, 29 whole seconds; a second later one less
        int shown = Integer.parseInt(button.getText().toString().replace("秒后重新发送", ""));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        // One second later the count is one lower, for example 30 becomes 29.
        assertEquals((shown - 1) + "秒后重新发送", button.getText().toString());
        // 1 + 29 = 30 s in all, after which the button is enabled and its label is back.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void malformedNumberIsRefusedByTheServer() {
        MobileLoginActivity login = openLogin();
        // A seven-digit number: the server refuses it, the button stays enabled and no code is
        // stored.
        sendCode(login, "1380000");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.get_verify_code_btn).isEnabled());
        assertNull(smsCode("1380000"));
    }

    @Test
    public void agreementLinksOpenTheWebPage() {
        MobileLoginActivity login = openLogin();
        login.findViewById(R.id.user_private_tv).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The privacy link opens the same privacy page that the agreement dialog uses.
        assertEquals("https://www.shop.example/i/user_agreement/?act=privacy", page.getStringExtra("target_url"));
    }
}
