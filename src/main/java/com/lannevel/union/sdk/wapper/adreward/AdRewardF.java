/*
 * Builds, once at class load, a registry that maps the keys "tt", "gdt", "ssp", "adx" and "smb" to
 * one rewarded-ad helper each, and hands those helpers out by key. An entry is added only when
 * Class.forName finds its helper class at runtime. A ClassNotFoundException is swallowed, leaving
 * that key absent. RewardWrapper resolves its chosen source through createRewardAdReq.
 */
package com.lannevel.union.sdk.wapper.adreward;

import android.text.TextUtils;

import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.source.adx.ADXRewardHelper;
import com.lannevel.union.sdk.source.gdt.GDTRewardHelper;
import com.lannevel.union.sdk.source.smb.SMBRewardHelper;
import com.lannevel.union.sdk.source.ssp.SSPRewardHelper;
import com.lannevel.union.sdk.source.tt.TTRewardHelper;

import java.util.HashMap;

public class AdRewardF {

    /**
     * Written only during static initialisation. Each key holds one shared helper, so repeated
     * lookups return the same instance.
     */
    private static final HashMap<String, RewardCommonHelper> mRewardMap = new HashMap<>();

    static {
        try {
            if (!mRewardMap.containsKey("tt")) {
                Class.forName("com.lannevel.union.sdk.source.tt.TTRewardHelper");
                mRewardMap.put("tt", new TTRewardHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mRewardMap.containsKey("gdt")) {
                Class.forName("com.lannevel.union.sdk.source.gdt.GDTRewardHelper");
                mRewardMap.put("gdt", new GDTRewardHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mRewardMap.containsKey("ssp")) {
                Class.forName("com.lannevel.union.sdk.source.ssp.SSPRewardHelper");
                mRewardMap.put("ssp", new SSPRewardHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mRewardMap.containsKey("adx")) {
                Class.forName("com.lannevel.union.sdk.source.adx.ADXRewardHelper");
                mRewardMap.put("adx", new ADXRewardHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mRewardMap.containsKey("smb")) {
                Class.forName("com.lannevel.union.sdk.source.smb.SMBRewardHelper");
                mRewardMap.put("smb", new SMBRewardHelper());
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Gives null for a null or empty key and for any key without an entry. For example, "imb" is
     * never registered, so it returns null.
     */
    public static RewardCommonHelper createRewardAdReq(String source) {
        return TextUtils.isEmpty(source) ? null : mRewardMap.get(source);
    }
}
