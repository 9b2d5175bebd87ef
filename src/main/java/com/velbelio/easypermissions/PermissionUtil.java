/*
 * Handles runtime permissions in steps. hasPermissions checks. requestPermissions asks, showing a
 * rationale first when needed. The activity then passes the system's answer to
 * handlePermissionResult, which splits it into granted and denied lists for a PermissionCallback.
 * After a denial, showSettingsDialog sends the user to the app's settings page when the system
 * will no longer show its own prompt.
 */
package com.velbelio.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True only if every permission is granted; an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the rationale first when the user has already refused once, then asks the system.
     */
    public static void requestPermissions(final Context context, String rationale, final int requestCode, final String[] perms) {
        // The context must be an Activity; any other context fails this cast.
        final Activity activity = (Activity) context;
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission that needs a rationale is enough to show the dialog for all of them.
            // For example, with [CAMERA, STORAGE] and only CAMERA refused before, the dialog is
            // shown and both are then requested.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Cancel only dismisses the dialog: nothing is requested, so no permission result ever
        // reaches the caller.
        new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Pairs permissions[i] with grantResults[i]. For example, [A, B] with [GRANTED, DENIED] gives
     * granted [A] and denied [B]. The granted callback runs before the denied one, and each is
     * skipped when its list is empty, so a mixed answer calls both.
     */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * When one of the denied permissions can no longer be asked for (the user ticked "don't ask
     * again"), shows a dialog leading to the app's system settings and returns true.
     */
    public static boolean showSettingsDialog(final Activity activity, String rationale, int positiveButton, int negativeButton,
                                             DialogInterface.OnClickListener negativeListener, List<String> deniedPerms) {
        // Stops at the first permission that no longer shows a rationale, so at most one dialog
        // appears per call.
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                // Not cancelable, so the user has to choose one of the two buttons.
                new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }
                        })
                        .setNegativeButton(negativeButton, negativeListener).show();
                return true;
            }
        }
        return false;
    }
}
