/*
 * Converts pixels to dp by dividing by the screen density: at density 2.0, 300 px becomes 150 dp.
 */
package com.lannevel.adx.sdk.base.utils;

import android.content.Context;

public class DisplayUtils {
    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
