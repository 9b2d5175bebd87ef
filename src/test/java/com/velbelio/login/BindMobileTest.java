/*
 * Covers binding a mobile number to a logged-in account. Paying from the cart opens the bind
 * screen. An SMS code for a free number binds it both in the app and on the server. A number that
 * another user holds is refused with a toast before any code is sent.
 */
package com.velbelio.login;

import android.content.Intent;
import android.widget.EditText;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.BindMobileActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BindMobileTest extends AppTestBase {

    /**
     * For the user logged in here, paying from the cart tab leads to the bind screen, which follow
     * picks up from main.
     */
    private BindMobileActivity openFromTheCart() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.cart_menuitem).performClick();
        main.findViewById(R.id.pay_tv).performClick();
        return (BindMobileActivity) follow(main);
    }

    /**
     * Toasts are reset so an earlier one cannot end the wait. The wait ends when the code button
     * disables, meaning a countdown started, or when a toast reports a refusal.
     */
    private static void requestCode(BindMobileActivity bind, String mobile) {
        ShadowToast.reset();
        ((EditText) bind.findViewById(R.id.mobile_et)).setText(mobile);
        bind.findViewById(R.id.get_verify_code_btn).performClick();
        idleUntil(() -> !bind.findViewById(R.id.get_verify_code_btn).isEnabled() || ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void checkoutAsksToBindAMobileFirst() {
        loginAs("1401");
        BindMobileActivity bind = openFromTheCart();
        String mobile = "13700001401";
        requestCode(bind, mobile);
        ((EditText) bind.findViewById(R.id.verifycode_et)).setText(smsCode(mobile));
        bind.findViewById(R.id.login_btn).performClick();
        idleUntil(bind::isFinishing, 5000);

        assertTrue(bind.isFinishing());
        assertEquals(mobile, LCApplication.getCurrentUser().getMobile());
        assertEquals(mobile, server.store.find("users", "user_id", "1401").getString("mobile"));
        // A used code is removed, so it cannot be sent again.
        assertNull(smsCode(mobile));
    }

    @Test
    public void anotherUsersNumberIsRefused() {
        loginAs("1402");
        BindMobileActivity bind = launch(BindMobileActivity.class, new Intent());
        // User 1001's number, already taken.
        requestCode(bind, server.store.find("users", "user_id", "1001").getString("mobile"));
        assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());
        // No code was sent, so no countdown started and the button stays enabled.
        assertTrue(bind.findViewById(R.id.get_verify_code_btn).isEnabled());
        assertFalse(bind.isFinishing());
    }
}
