package com.velbelio.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.MySelfSettingActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTestBase {

    private View selfTab(MainActivity main) {
        main.findViewById(R.id.self_menuitem).performClick();
        return main.getMenuFragment().getChildFragmentManager().findFragmentByTag("self_fragment").getView();
    }

    @Test
    public void logoutFromTheSettingsClearsTheUserAndTheCartBadge() {
        loginAs("1001");
        MainActivity main = launch(MainActivity.class, new Intent());
        TextView badge = main.findViewById(R.id.cart_count_tv);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE && badge.length() > 0, 5000);
        assertEquals("3", badge.getText().toString());
        View self = selfTab(main);
        self.findViewById(R.id.btn_right_title).performClick();
        MySelfSettingActivity settings = (MySelfSettingActivity) follow(main);
        idleUntil(() -> ((TextView) settings.findViewById(R.id.qq_tv)).length() > 0, 5000);

        settings.findViewById(R.id.logout_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(LCApplication.isLoggedIn());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("登录/注册", ((TextView) self.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void aBadTokenLogsOutOnceAndOffersTheLogin() {
        String token = loginAs("1001").getUserToken();
        server.store.logout(token);
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);
        int[] logouts = {0};
        LCApplication.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts[0]++;
            }
        }, new IntentFilter("com.velbelio.intent.action.logout"));

        MainActivity main = launch(MainActivity.class, new Intent());
        idleUntil(() -> !LCApplication.isLoggedIn(), 5000);
        main.getMenuFragment().loadUnreadMessages();
        idleUntil(() -> false, 1000);

        assertFalse(LCApplication.isLoggedIn());
        assertEquals(1, logouts[0]);
        DialogFragment relogin = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("custom_badtoken_fragment");
        AlertDialog dialog = (AlertDialog) relogin.getDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBadTokenOnAnyScreenLogsOut() {
        server.store.logout(loginAs("1001").getUserToken());
        MySelfSettingActivity settings = launch(MySelfSettingActivity.class, new Intent());
        idleUntil(() -> !LCApplication.isLoggedIn(), 5000);
        assertFalse(LCApplication.isLoggedIn());
        DialogFragment relogin = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("custom_badtoken_fragment");
        assertTrue(relogin.getDialog().isShowing());
    }
}
