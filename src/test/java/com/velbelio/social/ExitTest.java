/*
 * Pressing back on MainActivity shows a confirm dialog: the negative button closes the dialog and
 * keeps the screen, the positive button finishes it. In the second test both permissions are
 * refused in PermissionApplyActivity and its follow-up dialog is declined. That finishes the apply
 * screen and also the MainActivity started before it, so the refusal reaches the main screen.
 */
package com.velbelio.social;

import com.velbelio.AppTestBase;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velbelio.activity.MainActivity;
import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.easypermissions.PermissionList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitTest extends AppTestBase {

    @Test
    public void backKeyOnTheMainScreenAsksBeforeExiting() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出Velbelio吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal and any finishing work posted to the looper run before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedPermissionsSendExitAndTheMainScreenCloses() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // Both permissions are denied before the apply screen opens, so it shows its explanation
        // dialog, and the positive button goes on to request them.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PermissionApplyActivity apply = launch(PermissionApplyActivity.class, new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The result is delivered by hand with request code 1 and every entry denied, and the
        // negative button of the dialog that follows is the exit path.
        apply.onRequestPermissionsResult(1, PermissionList.permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(apply.isFinishing());
        assertTrue(main.isFinishing());
    }
}
