/*
 * Called when a source did not fill; the argument names the source to try next.
 */
package com.lannevel.union.sdk.base.listener;

import com.lannevel.adx.sdk.base.constant.AdConstant;

/**
 * Takes over a request whose source did not fill, with the source to ask next.
 */
public interface OnRemnantListener {
    void onRemnant(AdConstant.AdSource source);
}
