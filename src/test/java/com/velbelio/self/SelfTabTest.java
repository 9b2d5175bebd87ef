/*
 * Robolectric tests of the self tab in MainActivity, both logged in and logged out. openSelfTab
 * launches MainActivity, taps the self menu item and returns the view of the fragment tagged
 * self_fragment. opened taps an entry on that view and returns the class name of the activity it
 * started. Logged in, each entry opens its own screen and customer service opens a popup. Logged
 * out, every entry, including customer service, opens MobileLoginActivity.
 */
package com.velbelio.self;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.AddressManageActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MobileLoginActivity;
import com.velbelio.activity.MyBonusListActivity;
import com.velbelio.activity.MyFavoriteListActivity;
import com.velbelio.activity.MyMessageActivity;
import com.velbelio.activity.MyOrderListActivity;
import com.velbelio.activity.MySelfSettingActivity;
import com.velbelio.base.LCApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelfTabTest extends AppTestBase {
    private MainActivity main;

    private View openSelfTab() {
        main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.self_menuitem).performClick();
        return main.getMenuFragment().getChildFragmentManager().findFragmentByTag("self_fragment").getView();
    }

    private String opened(View self, int entry) {
        self.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedInShowsTheAccountAndItsEntries() {
        loginAs("1001");
        // The current user starts with a stale nickname, so the test can see it replaced by the
        // name loaded from the server, both on screen and in the current user.
        LCApplication.getCurrentUser().setNickname("旧昵称");
        View self = openSelfTab();
        TextView name = self.findViewById(R.id.name_tv), messages = self.findViewById(R.id.my_msg_num_tv);
        // The name and the unread badge both come from background answers, so the test waits for
        // the two together.
        idleUntil(() -> name.getText().toString().equals("测试用户") && messages.getVisibility() == View.VISIBLE, 5000);
        assertEquals("测试用户", name.getText().toString());
        assertEquals("测试用户", LCApplication.getCurrentUser().getNickname());
        assertEquals(View.VISIBLE, messages.getVisibility());
        // The expected badge number is counted from the user's notices in the server store whose
        // read flag is 0.
        long unread = server.store.find("users", "user_id", "1001").getJSONArray("notices").stream()
                .filter(n -> ((com.alibaba.fastjson.JSONObject) n).getIntValue("read") == 0).count();
        assertEquals(String.valueOf(unread), messages.getText().toString());
        LCApplication.getCurrentUser().setNickname("新昵称");
        // A local broadcast with this action makes the tab repaint the name from the current user;
        // the main looper is idled so the broadcast is delivered before the check.
        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.user_info_update"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("新昵称", name.getText().toString());

        assertEquals(MySelfSettingActivity.class.getName(), opened(self, R.id.btn_right_title));
        assertEquals(MyBonusListActivity.class.getName(), opened(self, R.id.my_bonus_rl));
        assertEquals(AddressManageActivity.class.getName(), opened(self, R.id.addr_manage_rl));
        assertEquals(MyOrderListActivity.class.getName(), opened(self, R.id.my_order_rl));
        assertEquals(MyFavoriteListActivity.class.getName(), opened(self, R.id.my_wish_list_rl));
        assertEquals(MyMessageActivity.class.getName(), opened(self, R.id.my_msg_ll));
        // Customer service opens a popup rather than an activity, so it is checked through the
        // latest popup window.
        self.findViewById(R.id.customer_service_rl).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void loggedOutEveryEntryAsksForTheLogin() {
        View self = openSelfTab();
        // No login is done, so the tab shows the login prompt and hides the message badge.
        assertEquals("登录/注册", ((TextView) self.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.GONE, self.findViewById(R.id.my_msg_num_tv).getVisibility());
        for (int entry : new int[]{R.id.name_tv, R.id.avatar_iv, R.id.btn_right_title, R.id.my_bonus_rl, R.id.addr_manage_rl,
                R.id.my_order_rl, R.id.my_wish_list_rl, R.id.my_msg_ll, R.id.customer_service_rl}) {
            assertEquals(MobileLoginActivity.class.getName(), opened(self, entry));
        }
    }
}
