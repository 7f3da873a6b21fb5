/*
 * Gives each ad network's key; AdTool passes the implementation to the union SDK at initialize.
 */
package com.lannevel.adx.sdk.base.appkey;

/**
 * The app's keys with each ad network, handed to the SDK at its start.
 */
public interface AppKeyImpl {
    String gdtKey();

    String ttKey();

    String sspKey();

    String adxKey();

    String smbKey();
}
