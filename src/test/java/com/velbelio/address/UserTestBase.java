/*
 * Helpers for tests that act as the seed user, built on the inherited launch, follow and texts
 * helpers. home opens the main screen, fromSelfTab walks from it to a screen on the self tab,
 * serverUser reads that user's record from the test server's store, and row finds a list row by
 * its text.
 */
package com.velbelio.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.MainActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.model.CommonResponse;
import com.velbelio.model.User;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;


import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests of the user's own data: logs the seed user in as the password login does.
 */
public abstract class UserTestBase extends AppTestBase {
    /** The home screen as the launcher's path opens it, the user agreement already accepted. */
    protected static MainActivity home() {
        // The flag is stored before the launch, so the home screen starts with it already in
        // place.
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);
        return launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** Taps the self tab, then the entry with the given id on it, and returns the screen that opens. */
    protected static Activity fromSelfTab(int entry) {
        MainActivity main = home();
        main.findViewById(R.id.self_menuitem).performClick();
        main.findViewById(entry).performClick();
        // The entry's click starts the next screen from main, so main is what gets followed.
        return follow(main);
    }

    /** The seed user's record on the server. */
    protected static JSONObject serverUser() {
        // The record returned is the store's own object, which is why tests can edit it before
        // logging in and see the change.
        return server.store.find("users", "user_id", "1001");
    }

    /** The shown row of the list that holds the text. */
    protected static View row(ListView list, String text) {
        // Rows are laid out first so that getChildAt has views to search.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every shown text, so a wrong label is easy to spot.
        throw new AssertionError(text + " not in " + texts(list));
    }
}
