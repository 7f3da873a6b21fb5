/*
 * Keeps one shared DrawCommonHelper per ad source key and hands it out by key. The map is filled
 * once, when the class loads. The static block probes each source's helper class with
 * Class.forName and registers an instance only if that succeeds, so a build without a source's
 * module just lacks that key. DrawVideoWrapper asks for a helper either by the key chosen from the
 * config or by a fallback source's key.
 */
package com.lannevel.union.sdk.wapper.advideo;

import android.text.TextUtils;

import com.lannevel.union.sdk.base.helper.DrawCommonHelper;
import com.lannevel.union.sdk.source.adx.ADXDrawHelper;
import com.lannevel.union.sdk.source.gdt.GDTDrawHelper;
import com.lannevel.union.sdk.source.smb.SMBDrawHelper;
import com.lannevel.union.sdk.source.ssp.SSPDrawHelper;
import com.lannevel.union.sdk.source.tt.TTDrawHelper;

import java.util.HashMap;

public class AdDrawVideoF {

    /**
     * Keys are "tt", "gdt", "ssp", "adx" and "smb". Each value is a single instance returned to
     * every caller.
     */
    private static final HashMap<String, DrawCommonHelper> mDrawVideoMap = new HashMap<>();

    static {
        // A ClassNotFoundException is caught silently, so that key stays absent instead of failing
        // class initialisation.
        try {
            if (!mDrawVideoMap.containsKey("tt")) {
                Class.forName("com.lannevel.union.sdk.source.tt.TTDrawHelper");
                mDrawVideoMap.put("tt", new TTDrawHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mDrawVideoMap.containsKey("gdt")) {
                Class.forName("com.lannevel.union.sdk.source.gdt.GDTDrawHelper");
                mDrawVideoMap.put("gdt", new GDTDrawHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mDrawVideoMap.containsKey("ssp")) {
                Class.forName("com.lannevel.union.sdk.source.ssp.SSPDrawHelper");
                mDrawVideoMap.put("ssp", new SSPDrawHelper());
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            if (!mDrawVideoMap.containsKey("adx")) {
                Class.forName("com.lannevel.union.sdk.source.adx.ADXDrawHelper");
                mDrawVideoMap.put("adx", new ADXDrawHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mDrawVideoMap.containsKey("smb")) {
                Class.forName("com.lannevel.union.sdk.source.smb.SMBDrawHelper");
                mDrawVideoMap.put("smb", new SMBDrawHelper());
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Returns null for a null or empty key and for any key never registered, e.g. "imb". Callers
     * treat null as an unsupported source.
     */
    public static DrawCommonHelper createDrawAdReq(String chooseAdSource) {
        if (TextUtils.isEmpty(chooseAdSource)) {
            return null;
        }
        return mDrawVideoMap.get(chooseAdSource);
    }

}
