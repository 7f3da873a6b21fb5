/*
 * Builds and shows a toast at once; duration is passed to makeText as a Toast length constant.
 */
package com.lannevel.box.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToastUtils {
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
