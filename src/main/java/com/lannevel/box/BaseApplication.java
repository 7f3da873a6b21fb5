package com.lannevel.box;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for the static callers and starts what the app needs.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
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
