/*
 * Overrides DrawCommonHelper's draw load step for the smb source. It marks the request with that
 * source and forwards it to UnionHelper's remnant path without loading anything itself.
 */
package com.lannevel.union.sdk.source.smb;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.union.sdk.base.helper.DrawCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

/**
 * The SMB source's draw video ads: this build has no SMB draw video SDK, so a request goes on to the fallback source.
 */
public class SMBDrawHelper extends DrawCommonHelper {
    @Override
    protected void loadDraw(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, OnDrawAdListener listener, OnRemnantListener remnantListener) {
        // Tagging happens before the hand-off, so the forwarded request already names smb as its
        // source.
        adRequestParams.setSource("smb");
        // The draw listener goes with the remnant listener, so the caller of this helper hears the
        // fallback's outcome.
        UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
    }
}
