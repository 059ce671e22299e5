/*
 * Stand-in for TedPermission's older entry point TedPermission.with(context), which the served v3 core
 * (io.github.ParkSangGwon:tedpermission) no longer has: it hands on to that core's PermissionBuilder, which
 * takes its context from TedPermissionProvider.
 */
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission extends PermissionBuilder<TedPermission> {

    public static TedPermission with(Context context) {
        return new TedPermission();
    }

    public void check() {
        checkPermissions();
    }
}
