/*
 * A builder: with binds the Activity, the request code and permission list are set by chaining,
 * and request hands them to ActivityCompat.requestPermissions. Results come back to that
 * Activity's onRequestPermissionsResult under the same code.
 */
package com.lannevel.box.utils.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions on behalf of an Activity.
 */
public class MPermission {
    private final Activity activity;
    /**
     * Stays 0 unless addRequestCode is called.
     */
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
