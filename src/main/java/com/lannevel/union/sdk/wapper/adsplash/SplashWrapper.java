/*
 * Starts a splash ad load by reading the current config from AdTool's AdxManager and passing it
 * through checkPermissionsNext and loadSplashAd down to splashModelLoad. Loading only proceeds
 * when mNeedRequestPermissions is false, and that flag defaults to true.
 */
package com.lannevel.union.sdk.wapper.adsplash;

import android.app.Activity;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.listener.OnAdListener;

import java.lang.ref.WeakReference;

public class SplashWrapper {
    private WeakReference<Activity> mActivityRef;
    private WeakReference<ViewGroup> mAdContainerRef;
    protected boolean mNeedRequestPermissions = true;

    public void showSplashAd(OnAdListener listener) {
        if (!mNeedRequestPermissions) {
            checkPermissionsNext();
        }
    }

    private void checkPermissionsNext() {
        // The config is read at call time, so each show uses whatever the AdxManager holds then.
        AdConfig config = AdTool.getAdTool().getAdxManager().getConfig();
        loadSplashAd(config);
    }

    private void loadSplashAd(AdConfig config) {
        splashModelLoad(config);
    }

    private void splashModelLoad(AdConfig config) {
    }
}
