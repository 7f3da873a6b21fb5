/*
 * Builds, once at class load, a registry that maps a short source key ("tt", "gdt", "ssp", "adx",
 * "smb") to one native-ad helper per source, and hands those helpers out by key. Each entry is
 * added only if Class.forName finds the helper class at runtime. A ClassNotFoundException is
 * swallowed, and that key stays absent. NativeWrapper resolves its chosen source string through
 * createNativeAdReq.
 */
package com.lannevel.union.sdk.wapper.adnative;

import android.text.TextUtils;

import com.lannevel.union.sdk.base.helper.NativeCommonHelper;
import com.lannevel.union.sdk.source.adx.ADXNativeHelper;
import com.lannevel.union.sdk.source.gdt.GDTNativeHelper;
import com.lannevel.union.sdk.source.smb.SMBNativeHelper;
import com.lannevel.union.sdk.source.ssp.SSPNativeHelper;
import com.lannevel.union.sdk.source.tt.TTNativeHelper;

import java.util.HashMap;

public class AdNativeF {

    /**
     * Filled only by the static block and only read afterwards. Each value is a single shared
     * helper instance, so every lookup for a key returns the same object.
     */
    private static final HashMap<String, NativeCommonHelper> mNativeMap = new HashMap<>();

    static {
        try {
            if (!mNativeMap.containsKey("tt")) {
                Class.forName("com.lannevel.union.sdk.source.tt.TTNativeHelper");
                mNativeMap.put("tt", new TTNativeHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mNativeMap.containsKey("gdt")) {
                Class.forName("com.lannevel.union.sdk.source.gdt.GDTNativeHelper");
                mNativeMap.put("gdt", new GDTNativeHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mNativeMap.containsKey("ssp")) {
                Class.forName("com.lannevel.union.sdk.source.ssp.SSPNativeHelper");
                mNativeMap.put("ssp", new SSPNativeHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mNativeMap.containsKey("adx")) {
                Class.forName("com.lannevel.union.sdk.source.adx.ADXNativeHelper");
                mNativeMap.put("adx", new ADXNativeHelper());
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!mNativeMap.containsKey("smb")) {
                Class.forName("com.lannevel.union.sdk.source.smb.SMBNativeHelper");
                mNativeMap.put("smb", new SMBNativeHelper());
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Returns null for a null or empty key and for any key not registered above. For example,
     * "imb" has no entry here and yields null.
     */
    public static NativeCommonHelper createNativeAdReq(String source) {
        return TextUtils.isEmpty(source) ? null : mNativeMap.get(source);
    }
}
