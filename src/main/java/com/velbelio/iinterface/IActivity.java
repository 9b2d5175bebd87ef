/*
 * Base FragmentActivity: it drops the window title, reports pause and resume to MobclickAgent
 * analytics, opens PermissionApplyActivity on start while any listed permission is missing, and
 * answers a rejected session token by logging out, broadcasting the logout action and showing a
 * single logout dialog.
 */
package com.velbelio.iinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbelio.base.LCApplication;
import com.velbelio.easypermissions.PermissionApplyActivity;
import com.velbelio.easypermissions.PermissionList;
import com.velbelio.easypermissions.PermissionUtil;
import com.velbelio.fragment.CustomDialogFragment;
import com.umeng.analytics.MobclickAgent;

public class IActivity extends FragmentActivity implements BadTokenListener {
    private CustomDialogFragment logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses need to call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBadToken() {
        // Only a logged-in session is torn down, so repeated rejected-token responses after logout
        // do nothing.
        if (LCApplication.isLoggedIn()) {
            LCApplication.logout(this);

            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.logout"));

            if (logoutDialog == null) {
                logoutDialog = CustomDialogFragment.newInstance(7);
            } else if (logoutDialog.isAdded()) {
                return;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // open transition
            ft.setTransition(4097);
            logoutDialog.show(ft, "custom_badtoken_fragment");
        }
    }

    /**
     * Shows a centered toast whose only content is the given image resource.
     */
    public static void showIconToast(Context context, int resourceId, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resourceId);
        toast.setView(imageView);
        toast.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so coming back without granting the permissions opens the
        // permission screen again.
        if (!PermissionUtil.hasPermissions(this, PermissionList.permissions)) {
            Intent intent = new Intent(this, PermissionApplyActivity.class);
            startActivity(intent);
        }
    }

    public Activity asActivity() {
        return this;
    }
}
