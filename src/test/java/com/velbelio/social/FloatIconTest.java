/*
 * The float icon's settings live in static FloatWindowManager fields that the server's answer
 * fills, so noIconYet clears them before each test. icon looks for a FloatView among the direct
 * children of the content view. touch sends down, move and up at (300, 600) shifted by dx and dy;
 * with zero offsets it acts as a tap. The second test turns the server's float_icon into a link
 * icon, drags it on the main screen, checks that the next screen shows the icon in the same place
 * and that tapping it opens the page, then restores the store in finally.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.velbelio.activity.GetBonusListActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.activity.MoreSettingActivity;
import com.velbelio.activity.WebPageActivity;
import com.velbelio.view.FloatView.FloatView;
import com.velbelio.view.FloatView.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatIconTest extends AppTestBase {

    /** The icon's settings are static: a new start has none until iconshow answers. */
    @Before
    public void noIconYet() {
        FloatWindowManager.sPrimaryText = null;
        FloatWindowManager.sDefaultText = "";
    }

    private static FloatView icon(Activity screen) {
        // Only the direct children of the content view are searched; null means the icon has not
        // been added yet.
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static MainActivity mainWithIcon() {
        MainActivity main = launch(MainActivity.class, new Intent());
        idleUntil(() -> icon(main) != null && icon(main).getVisibility() == View.VISIBLE, 5000);
        return main;
    }

    private static void touch(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The three events are 50 ms apart, and the move and the up both end at the shifted point,
        // so the drag distance is exactly dx and dy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx, 600 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 600 + dy, 0));
    }

    @Test
    public void iconFromTheServerOpensTheBonusCentre() {
        MainActivity main = mainWithIcon();
        assertEquals(View.VISIBLE, icon(main).getVisibility());
        // sPrimaryText holds the icon's image URL from the server; a tap with the default setup
        // opens the bonus list.
        assertTrue(FloatWindowManager.sPrimaryText.endsWith("/img/float-bonus.png"));
        touch(icon(main), 0, 0);
        assertEquals(GetBonusListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggedIconKeepsItsPlaceOnTheNextScreenAndALinkIconOpensItsPage() {
        // The float_icon object is changed in place under the store's lock and reset in finally,
        // so later tests see go_type "1" and an empty go_url again.
        JSONObject floatIcon = server.store.data.getJSONObject("float_icon");
        synchronized (server.store) {
            floatIcon.put("go_type", "0");
            floatIcon.put("go_url", "/page/topic/3");
        }
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            // The wait ends only when sDefaultText reads "0", the same value just put as go_type,
            // so the new answer has arrived.
            idleUntil(() -> icon(controller.get()) != null && "0".equals(FloatWindowManager.sDefaultText), 5000);
            FloatView mainIcon = icon(controller.get());
            float x = mainIcon.getX(), y = mainIcon.getY();
            touch(mainIcon, -50, -60);
            // The icon moves by exactly the drag offsets, within 0.5, and a drag starts no screen.
            assertEquals(x - 50, mainIcon.getX(), 0.5);
            assertEquals(y - 60, mainIcon.getY(), 0.5);
            assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
            // Pausing the main screen before opening the next one lets the dragged position carry
            // over, as the next asserts show.
            controller.pause();

            MoreSettingActivity settings = launch(MoreSettingActivity.class, new Intent());
            idleUntil(() -> icon(settings) != null, 5000);
            assertEquals(x - 50, icon(settings).getX(), 0.5);
            assertEquals(y - 60, icon(settings).getY(), 0.5);
            touch(icon(settings), 0, 0);
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
            // The page URL must be http, end in the topic path, and carry uid=0, the app key and a
            // numeric build.
            assertTrue(page.getStringExtra("target_url"), page.getStringExtra("target_url").matches("http://.*/page/topic/3\\?uid=0&app_key=Android&build=\\d+"));
        } finally {
            synchronized (server.store) {
                floatIcon.put("go_type", "1");
                floatIcon.put("go_url", "");
            }
        }
    }
}
