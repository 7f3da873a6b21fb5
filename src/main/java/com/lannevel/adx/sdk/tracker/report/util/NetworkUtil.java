/*
 * Maps NetUtils' connection type to a label: -1 gives "none", TYPE_WIFI gives "wifi", and every
 * other type gives "mobile".
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lannevel.adx.sdk.base.utils.NetUtils;

public class NetworkUtil {
    /** "wifi", "mobile", or "none" with no connection. */
    public static String getNetWorkType(Context context) {
        int type = NetUtils.getNetWorkType(context);
        if (type == -1) {
            return "none";
        }
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
