/*
 * Sets a drawable resource as a view's background; a null view is ignored.
 */
package com.lannevel.box.utils;

import android.view.View;

/**
 * Gives a button its pressed-state background.
 */
public class RippleSupport {
    public static void setRipple(View view, int drawableRes) {
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
    }
}
