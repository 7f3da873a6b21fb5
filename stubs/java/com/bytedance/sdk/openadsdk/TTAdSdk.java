package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * its start. A code id that a test marks as having no inventory gets no ad.
 */
public class TTAdSdk {
    private static TTAdManager manager;
    static final Set<String> noFill = new HashSet<>();
    static final Set<String> unverified = new HashSet<>();

    /** Starts the SDK once; a later call keeps the first app. */
    public static synchronized void init(Context context, TTAdConfig config) {
        if (manager == null) {
            manager = new TTAdManager(config);
        }
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    /** Marks an ad code id whose rewards fail the network's verification (for tests). */
    public static void setRewardUnverified(String codeId, boolean unverifiedReward) {
        if (unverifiedReward) {
            unverified.add(codeId);
        } else {
            unverified.remove(codeId);
        }
    }

    /** Marks an ad code id as having no inventory (for tests). */
    public static void setNoFill(String codeId, boolean none) {
        if (none) {
            noFill.add(codeId);
        } else {
            noFill.remove(codeId);
        }
    }
}
