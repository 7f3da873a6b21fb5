package com.lannevel.adx.sdk.base.listener;

/**
 * The listener a splash ad request is given.
 */
public interface OnAdListener {
}
