/*
 * Overrides RewardCommonHelper's reward load step for the ssp source. It tags the request and
 * forwards it to UnionHelper's remnant path instead of loading a reward ad itself.
 */
package com.lannevel.union.sdk.source.ssp;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

/**
 * The SSP source's reward ads: this build has no SSP reward SDK, so a request goes on to the fallback source.
 */
public class SSPRewardHelper extends RewardCommonHelper {
    @Override
    protected void loadReward(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, OnRewardListener listener, OnRemnantListener remnantListener) {
        // The ssp tag goes on the request first, so the remnant path knows where the request came
        // from.
        adRequestParams.setSource("ssp");
        // The reward listener travels with the remnant listener, so reward callbacks come from
        // whatever the fallback loads.
        UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
    }
}
