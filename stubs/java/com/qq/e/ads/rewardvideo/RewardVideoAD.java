package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Tencent's GDT ad SDK, which no registry here serves and which is an ad service: 
 * a reward video for a placement. Loading answers on the main thread; a placement that a test marks as having
 * no inventory gets error 5004. Showing plays it through: shown, exposed, completed, rewarded, closed. The ad's
 * data is kept in the layout that the union SDK reads by reflection: c.a.g, a JSON object.
 */
public class RewardVideoAD {
    public static final int NO_AD = 5004;
    private static final Set<String> noFill = new HashSet<>();
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Impl c = new Impl();

    /**
     * Context and appId go unused, unlike the SDK, which needs them to request ads.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    static class Impl {
        private final Data a = new Data();
    }

    static class Data {
        private final org.json.JSONObject g = new org.json.JSONObject();

        Data() {
            try {
                g.put("ext", new org.json.JSONObject()).put("txt", "GDT reward video").put("real_adtype", 2).put("video_duration", 15).put("img", "gdt.png");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Marks a placement as having no inventory (for tests). */
    public static void setNoFill(String posId, boolean none) {
        if (none) {
            noFill.add(posId);
        } else {
            noFill.remove(posId);
        }
    }

    public void loadAD() {
        handler.post(() -> {
            if (noFill.contains(posId)) {
                listener.onError(new AdError(NO_AD, "no ad for " + posId));
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * All steps fire before this returns; the SDK plays the video in its own activity and reports
     * each step as it happens.
     */
    public void showAD() {
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward();
        listener.onADClose();
    }
}
