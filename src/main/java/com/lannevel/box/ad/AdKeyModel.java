/*
 * Supplies the ad SDK with a fixed key string for each ad network through AppKeyImpl;
 * AdManager.init hands a new instance of it to the SDK builder.
 */
package com.lannevel.box.ad;

import com.lannevel.adx.sdk.base.appkey.AppKeyImpl;

/**
 * 配置各媒体的appkey
 */
public class AdKeyModel implements AppKeyImpl {

    @Override
    public String gdtKey() {
        return "YOUR_GDT_APP_ID";
    }

    @Override
    public String ttKey() {
        return "YOUR_TT_APP_ID";
    }

    @Override
    public String sspKey() {
        return "";
    }

    @Override
    public String adxKey() {
        return "";
    }

    @Override
    public String smbKey() {
        return "YOUR_SMB_APP_ID&YOUR_SMB_APP_KEY";
    }
}
