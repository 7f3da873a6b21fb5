package com.sigmob.windad.rewardedVideo;

import java.util.Map;

/**
 * Stand-in for SigMob's windAd SDK, which no registry here serves and which is an ad service: 
 * a request for a placement.
 */
public class WindVideoAdRequest {
    private final String placementId;

    /**
     * Only the placement id is kept; the SDK also keeps the rest.
     */
    public WindVideoAdRequest(String placementId, String userId, boolean useMediaPlayer, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
