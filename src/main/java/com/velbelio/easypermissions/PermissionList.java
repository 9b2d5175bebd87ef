/*
 * Permissions that must all be granted before the launch screen proceeds.
 */
package com.velbelio.easypermissions;

import android.Manifest;

public class PermissionList {
    public static String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    };
}
