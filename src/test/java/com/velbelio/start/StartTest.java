/*
 * Follows app start from the launcher. After its splash, LoadingActivity starts the intro on a new
 * version, starts MainActivity (plus AdActivity when an ad image is cached), or starts
 * PermissionApplyActivity when permissions are denied. The @Before step marks the current version
 * as seen and clears the cached ad path, so each test takes the plain path unless it changes those
 * settings. started() drains every activity the application has started since the last drain, so
 * calling it also discards them. splash() advances the main looper two seconds. Other tests check
 * the home tab's server content and a logged-in user's cart count and expiring red envelopes.
 */
package com.velbelio.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.velbelio.AppTestBase;
import com.velbelio.R;
import com.velbelio.activity.AdActivity;
import com.velbelio.activity.FeatureIntroActivity;
import com.velbelio.activity.LoadingActivity;
import com.velbelio.activity.MainActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.fragment.ShopWholeFragment;
import com.velbelio.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher opens LoadingActivity, which leads to MainActivity's home tab. */
public class StartTest extends AppTestBase {
    /**
     * The launcher intent handed to LoadingActivity, as the system would start it.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void seenThisVersionWithoutAd() {
        GlobalSettings gs = GlobalSettings.getInstance();
        gs.putLong("version_code", LCApplication.versionCode);
        gs.putString("global_setting_ad_imgpath", "");
    }

    /** The app's screens started since the last call, in no particular order. */
    private static Set<Class<?>> started() {
        Set<Class<?>> out = new HashSet<>();
        // Loops until the queue is empty, skipping intents that have no component.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                out.add(classOf(next));
            }
        }
        return out;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private static void splash() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void launcherOpensTheHomeTabFilledFromTheServerAndTheCachedAdOverIt() {
        Activity loading = launch(LoadingActivity.class, LAUNCHER);
        GlobalSettings gs = GlobalSettings.getInstance();
        // Waits until the start sequence has cached an ad image path, so AdActivity is started
        // over MainActivity once the splash ends.
        idleUntil(() -> !gs.getString("global_setting_ad_imgpath", "").isEmpty(), 5000);
        splash();
        assertTrue(loading.isFinishing());

        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class, AdActivity.class)), started());
        // The started activities are only recorded, not created, so MainActivity is launched
        // separately to check its content.
        MainActivity main = launch(MainActivity.class, new Intent(loading, MainActivity.class));
        ListView blocks = main.findViewById(R.id.load_more_view);
        idleUntil(() -> rowTexts(blocks).contains("新品上架"), 5000);
        List<String> shown = rowTexts(blocks);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("推荐", "新品", "分类", "香薰蜡烛", "黄铜台灯", "599.00")));
        Fragment home = main.getMenuFragment().getChildFragmentManager().findFragmentByTag("shop_fragment");
        assertTrue(home instanceof ShopWholeFragment && home.isVisible());
        // Loading the home tab also stores 香薰蜡烛 under search_text in the settings.
        assertEquals("香薰蜡烛", gs.getString("search_text", ""));
    }

    @Test
    public void aUserStillLoggedInSeesTheCartCountAndTheRedEnvelopesAboutToExpire() {
        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);
        // Logs in user 1001 straight through the store and sets the returned user on the app, with
        // no login screen. The finally block logs out so that later tests start logged out.
        app().setUser(JSON.parseObject(server.store.login(server.store.find("users", "user_id", "1001")).toJSONString(), User.class));
        try {
            MainActivity main = launch(MainActivity.class, new Intent());
            TextView cartCount = main.findViewById(R.id.cart_count_tv);
            ListView envelopes = main.findViewById(R.id.red_envelope_lv);
            // Waits until both the cart count and the envelope list have filled before asserting
            // either.
            idleUntil(() -> cartCount.isShown() && cartCount.length() > 0 && rowTexts(envelopes).contains("新人红包"), 5000);
            assertEquals("3", cartCount.getText().toString());
            assertTrue(main.findViewById(R.id.now_activity_logged_cl).isShown());
            assertTrue(rowTexts(envelopes).containsAll(Arrays.asList("新人红包", "￥20", "满200元可用", "2天后过期")));
            // The list does not show every envelope: 家居专享 must not appear.
            assertFalse(rowTexts(envelopes).contains("家居专享"));
        } finally {
            LCApplication.logout(app());
        }
    }

    @Test
    public void firstRunOfAVersionShowsTheIntroWhoseButtonOpensTheMainScreen() {
        // Version code 0 makes this look like a first run, so the intro is started and the current
        // version code is stored.
        GlobalSettings.getInstance().putLong("version_code", 0L);
        launch(LoadingActivity.class, LAUNCHER);
        splash();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(FeatureIntroActivity.class, classOf(next));
        assertEquals(LCApplication.versionCode, GlobalSettings.getInstance().getLong("version_code", 0L));

        Activity intro = launch(FeatureIntroActivity.class, next);
        intro.findViewById(R.id.exitBtn).performClick();
        assertTrue(started().contains(MainActivity.class));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForBeforeTheSplashGoesOn() {
        // Denying these two permissions makes LoadingActivity send the user to
        // PermissionApplyActivity instead of going on.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, LAUNCHER).setup();
        splash();
        assertEquals(new HashSet<>(Arrays.asList(PermissionApplyActivity.class)), started());
        // LoadingActivity stays open so it can continue once the permissions are granted.
        assertTrue(!loading.get().isFinishing());

        PermissionApplyActivity permissions = launch(PermissionApplyActivity.class, new Intent(loading.get(), PermissionApplyActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The explanation dialog's positive button triggers the permission request. Its
        // permissions are read back and granted before the result is delivered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        // Request code 1 with both results granted finishes the permission screen.
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());

        // Drains the earlier started activities so that only those started after the restart are
        // checked.
        started();
        // Bringing LoadingActivity back to the front lets it check the permissions again and,
        // after another splash, start MainActivity.
        loading.pause().stop().restart().start().resume();
        splash();
        assertTrue(started().contains(MainActivity.class));
    }

    @Test
    public void refusingThePermissionsAsksAgainAndCancellingLeaves() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PermissionApplyActivity permissions = launch(PermissionApplyActivity.class, new Intent());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        for (String p : asked) {
            // With the rationale flag set, denying both permissions makes the screen ask again
            // with a second dialog instead of finishing.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(!permissions.isFinishing());

        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The second dialog's negative button finishes the screen without starting anything.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(permissions.isFinishing());
        assertTrue(started().isEmpty());
    }
}
