/*
 * Saves the application context in a static field during onCreate, so getContext and
 * getHostContext return null until the Application has been created.
 */
package com.lannevel.box;

import android.app.Application;
import android.content.Context;

import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.ad.AdManager;
import com.lannevel.box.utils.ActivityManagerUtils;

/**
 * The app's Application: keeps the application context for the static callers and starts what the app needs: the
 * tracking of the Activity in front, the ad SDK and the login of the kept account.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The lifecycle callbacks are registered before the ad SDK and auto-login start, so
        // ActivityManagerUtils already sees any Activity they open.
        registerActivityLifecycleCallbacks(ActivityManagerUtils.getInstance());
        AdManager.getInstance().init();
        AccountUtils.instance().tryAutoLoginData();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The context of the host app; this build runs on its own, so it is the application context.
     */
    public static Context getHostContext() {
        return context;
    }
}
