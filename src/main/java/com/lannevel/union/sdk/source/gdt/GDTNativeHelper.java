/*
 * Overrides NativeCommonHelper's native load step. It tags the request as gdt and passes it on to
 * UnionHelper.startRemnant instead of loading anything.
 */
package com.lannevel.union.sdk.source.gdt;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.union.sdk.base.helper.NativeCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

/**
 * The GDT source's native ads: this build has no GDT native SDK, so a request goes on to the fallback source.
 */
public class GDTNativeHelper extends NativeCommonHelper {
    @Override
    protected void loadNative(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, OnNativeAdListener listener, OnRemnantListener remnantListener) {
        // The source must be set first, because the request object itself is what startRemnant
        // receives.
        adRequestParams.setSource("gdt");
        // The native listener is passed along with the remnant listener, so the caller's callbacks
        // fire for the fallback's result.
        UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
    }
}
