/*
 * Opens as a pass-through screen that makes sure every permission in PermissionList is granted,
 * then forwards a deep link and closes. onStart checks the permissions: if all are held it
 * proceeds at once, otherwise it shows a non-cancelable dialog that requests them. Results come
 * back through PermissionUtil into onPermissionsGranted or onPermissionsDenied. Denial leads
 * either to a settings dialog or to a retry dialog whose cancel button sends a local exit
 * broadcast and finishes.
 */
package com.velbelio.easypermissions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velbelio.R;
import com.velbelio.base.LCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionApplyActivity extends FragmentActivity implements PermissionUtil.PermissionCallback {
	
	/**
	 * Holds the latest launching intent; onNewIntent replaces it so a reused instance routes the
	 * newest link.
	 */
	private Intent launchIntent;
	
	/**
	 * Static and shared by all instances, keyed by target class, to debounce repeated launches.
	 */
	private static final HashMap<Class, Long>  lastLaunchTimes = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchIntent = getIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.launchIntent = intent;
	}
	
	private void routeIntent(Intent intent) {
		Uri uri = intent.getData();
		// Only URIs with the app's custom scheme are routed; others are dropped, and the activity
		// still finishes in proceed.
		if (uri == null || !"iliangcang".equals(uri.getScheme())) {
			return;
		}

		if (TextUtils.isEmpty(uri.getPath())) {
			return;
		}

		// A path such as "/topic" is looked up in RouteTable; an unknown path launches nothing.
		Class targetActivity = RouteTable.routes.get(uri.getPath());
		if (targetActivity == null) {
			return;
		}

		long now = System.currentTimeMillis();

        // ignore repeated launches of the same target within 500 ms
        if (lastLaunchTimes.get(targetActivity) != null && now - lastLaunchTimes.get(targetActivity) < 500L) {
            return;
        }
        // The time is recorded only when a launch goes ahead. For example, with a launch at 1000
        // ms, one at 1400 is skipped (400 < 500) and one at 1600 is started.
        lastLaunchTimes.put(targetActivity, now);

		Intent routeIntent = new Intent(this, targetActivity);
		// The original URI is passed on so the target can read its parameters.
		routeIntent.setData(uri);
		routeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(routeIntent);
	}

	/**
	 * Set in onStart when permissions are missing; proceed only runs app initialization when this
	 * flag is set.
	 */
	private boolean permissionRequested = false;

	private void initializeApp() {
		LCApplication.initEaseUI();
	}

	private void proceed() {
		if(permissionRequested) {
			initializeApp();
		}
		routeIntent(launchIntent);

		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again on each return to the foreground, for example back from system
		// settings, so permissions are rechecked each time.
		if (PermissionUtil.hasPermissions(this, PermissionList.permissions)) {
			proceed();
		} else {
			permissionRequested = true;
			if (pendingPermissions == null) {
				pendingPermissions = new ArrayList<>();
				for (String permission : PermissionList.permissions) {
					pendingPermissions.add(permission);
				}
			}
			new AlertDialog.Builder(this)
					.setTitle(R.string.open_velbelio)
					.setMessage(R.string.permissions_tip)
					.setPositiveButton(R.string.ask_submit_btn_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Requests the full list under request code 1, including any
							// permissions already granted.
							ActivityCompat.requestPermissions(PermissionApplyActivity.this,
									PermissionList.permissions, 1);
						}
					})
					.setCancelable(false)
					.create().show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionUtil.handlePermissionResult(requestCode, permissions, grantResults, this);
	}

	private List<String> pendingPermissions;
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Proceeds only when every listed permission came back granted, for example 2 of 2; a
		// partial grant does nothing here.
		if(perms.size() == PermissionList.permissions.length) {
			proceed();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// When PermissionUtil does not show its settings dialog, a retry dialog offers to request
		// again or to exit.
		if(!PermissionUtil.showSettingsDialog(this,
				getString(R.string.go_system_permissions_setting_tip),
				R.string.app_settings, R.string.cancel, exitClickListener, perms)) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.open_velbelio)
					.setMessage(R.string.permissions_tip)
					.setPositiveButton(R.string.ask_submit_btn_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ActivityCompat.requestPermissions(PermissionApplyActivity.this,
									PermissionList.permissions, 1);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendExitBroadcast();
						}
					})
					.setCancelable(false)
					.create().show();
		}
	}

	private DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendExitBroadcast();
        }
    };

	private void sendExitBroadcast() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Delivered only to receivers registered with LocalBroadcastManager in this process.
		localBroadcastManager.sendBroadcast(new Intent("com.velbelio.intent.action.exit"));
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// Turns off the closing animation for every finish call, including those from proceed and
		// exit.
		overridePendingTransition(0, 0);
	}
}
