/*
 * A single callback naming which network, as an AdConstant.AdSource, is asked instead of ADX.
 */
package com.lannevel.adx.sdk.base.listener;

import com.lannevel.adx.sdk.base.constant.AdConstant;

/**
 * Takes over an ADX request that did not fill, with the source to use instead.
 */
public interface OnAdxRemnantListener {
    void onRemnant(AdConstant.AdSource source);
}
