/*
 * Checks the update prompt MainActivity shows at launch when the server's app_update entry names a
 * newer version. startWithAnUpdate sets latest_version_code one above the running versionCode, and
 * for a required update min_version_code too, launches, waits for the dialog fragment tagged
 * custom_loading_fragment1 and restores the entry in a finally block. The main field carries the
 * launched activity from the helper to each test.
 */
package com.velbelio.self;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.AppTestBase;
import com.velbelio.activity.MainActivity;
import com.velbelio.base.LCApplication;
import com.velbelio.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends AppTestBase {
    private MainActivity main;

    /** Starts the app while the server offers a version newer than this one, optional or required. */
    private AlertDialog startWithAnUpdate(boolean required) {
        JSONObject update = server.store.data.getJSONObject("app_update");
        // The clone keeps the seeded values so putAll below can restore the two changed keys even
        // when launch fails.
        JSONObject seed = update.clone();
        update.put("latest_version_code", LCApplication.versionCode + 1);
        // A minimum of 0 is met by any version, so the update stays optional.
        update.put("min_version_code", required ? LCApplication.versionCode + 1 : 0);
        try {
            main = launch(MainActivity.class, new Intent());
            idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("custom_loading_fragment1") != null, 5000);
        } finally {
            update.putAll(seed);
        }
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("custom_loading_fragment1")).getDialog();
        // The dialog's message is the server's update_prompt.
        assertEquals(seed.getString("update_prompt"), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void anOptionalUpdateCanBeDeclined() {
        AlertDialog dialog = startWithAnUpdate(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRequiredUpdateOpensTheDownloadAndExits() {
        AlertDialog dialog = startWithAnUpdate(true);
        // A required update offers no decline button.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // A second activity is opened first to check that a required update finishes it too, not
        // only the main activity.
        AppUtils.startWebPage(main, "http://127.0.0.1:" + server.port + "/page/topic/1", "", "", true);
        Activity page = follow(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download page comes from the same test server.
        assertEquals("http://127.0.0.1:" + server.port + "/page/app", download.getDataString());
        assertTrue(main.isFinishing());
        assertTrue(page.isFinishing());
    }
}
