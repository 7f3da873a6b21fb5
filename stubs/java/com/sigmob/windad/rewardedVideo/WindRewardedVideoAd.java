package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for SigMob's windAd SDK, which no registry here serves and which is an ad service: 
 * the shared reward video loader. Loading answers on the main thread; a placement that a test marks as having no
 * inventory gets error 600100. A loaded placement is ready, and showing it plays it through.
 */
public class WindRewardedVideoAd {
    public static final int NO_AD = 600100;
    private static final WindRewardedVideoAd instance = new WindRewardedVideoAd();
    private static final Set<String> noFill = new HashSet<>();
    private final Set<String> ready = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return instance;
    }

    /** Marks a placement as having no inventory (for tests). */
    public static void setNoFill(String placementId, boolean none) {
        if (none) {
            noFill.add(placementId);
        } else {
            noFill.remove(placementId);
        }
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final WindVideoAdRequest request) {
        final String id = request.getPlacementId();
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (noFill.contains(id)) {
                listener.onVideoAdLoadError(new WindAdError(NO_AD, "no ad for " + id), id);
                return;
            }
            ready.add(id);
            listener.onVideoAdPreLoadSuccess(id);
            listener.onVideoAdLoadSuccess(id);
        });
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * The activity goes unused and every step fires before this returns; the SDK opens its own
     * player and reports the steps as the video runs.
     */
    public void show(Activity activity, WindVideoAdRequest request) {
        String id = request.getPlacementId();
        ready.remove(id);
        listener.onVideoAdPlayStart(id);
        listener.onVideoAdPlayEnd(id);
        listener.onVideoAdClosed(new WindRewardInfo(true), id);
    }
}
