/*
 * Starts the system settings' details page for this package. NEW_TASK is always added, so any
 * Context, not only an Activity, can start it.
 */
package com.lannevel.box.utils.appsize;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's page of this app, where the user grants permissions.
 */
public class MarketJumpUtils {
    public static void jumpAppPermissionPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
