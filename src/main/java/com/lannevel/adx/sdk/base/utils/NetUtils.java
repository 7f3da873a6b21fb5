/*
 * Tells callers which kind of network is in use right now, so they can branch on connectivity
 * before they load or play ads.
 */
package com.lannevel.adx.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /** The type of the active connection (ConnectivityManager.TYPE_*), or -1 with none. */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so it also gives -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
