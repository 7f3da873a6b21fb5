package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * a loaded reward video. Showing it plays it through: it shows, completes, grants the reward (verified unless a test
 * marks the code id) and closes. Its
 * material is kept in the layout that the union SDK reads by reflection: b holds the video (t.d, its duration), the
 * advertised app (l: a link, b name, c package) and the pictures (d, each with its url in a).
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private final Material b;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
        this.b = new Material(15);
    }

    static class Material {
        private final Video t;
        private final App l = new App();
        private final java.util.ArrayList<Picture> d = new java.util.ArrayList<>();

        Material(double duration) {
            t = new Video(duration);
        }
    }

    static class Video {
        private final double d;

        Video(double duration) {
            d = duration;
        }
    }

    static class App {
        private String a;
        private String b;
        private String c;
    }

    static class Picture {
        private String a;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Always landing page, whatever the ad; the SDK returns the loaded ad's own type.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /**
     * Callbacks fire before this returns and the activity goes unused; the SDK opens its own
     * player and calls back as the video runs.
     */
    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(!TTAdSdk.unverified.contains(slot.codeId), slot.rewardAmount, slot.rewardName);
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }
}
