/*
 * Keeps a weak reference to the last created or resumed Activity, so any code can reach the screen
 * in front without keeping it alive. Destroying that same Activity clears the reference.
 */
package com.lannevel.box.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the Activity in front: the Application registers it for the activities' lifecycle.
 */
public class ActivityManagerUtils implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManagerUtils instance = new ActivityManagerUtils();
    /**
     * Weak so that a finished Activity can still be garbage collected; once it is, get() yields
     * null.
     */
    private WeakReference<Activity> current;

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation also sets the reference, so an Activity counts as current even before its first
        // resume.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed Activity is the current one; destroying an older Activity
        // behind it leaves the reference alone.
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }
}
