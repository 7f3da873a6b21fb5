/*
 * Reports a network as present whenever NetUtils.getNetWorkType returns anything other than -1.
 */
package com.melneza.baseutils;

import android.content.Context;

import com.lannevel.adx.sdk.base.utils.NetUtils;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.getNetWorkType(context) != -1;
    }
}
