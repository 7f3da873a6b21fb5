package com.sigmob.windad.rewardedVideo;

/**
 * Stand-in for SigMob's windAd SDK, which no registry here serves and which is an ad service: 
 * whether a closed video was watched to its end.
 */
public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
