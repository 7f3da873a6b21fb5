/*
 * Package-private callback with one no-argument hook, called to signal that an animation has
 * finished.
 */
package com.lannevel.box.customview.progressbtn;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
