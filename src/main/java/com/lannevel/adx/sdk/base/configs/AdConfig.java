/*
 * Holds one ad configuration: the whole AdSetting object, on/off flags, a complaint URL, one
 * id-keyed map of So entries per ad source, and a list of Sl slot entries. Each setter returns
 * this, so several calls can be chained on one instance. The per-source setters copy entries into
 * maps that already exist, while setAdSl refills the slot list in place. The lookup methods walk
 * that slot list or the adx map by slot id and return a fixed default when nothing matches. Each
 * getter hands back the live field rather than a copy.
 */
package com.lannevel.adx.sdk.base.configs;

import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdConfig {

    private AdSetting adSetting;
    /**
     * These three flags change only through their setters and stay false until one of those is
     * called.
     */
    private boolean adEnable, isDebug, isRemnant;

    private String complainUrl;

    private AdConstant.AdSource remnantSource;

    /**
     * There is one map per source, and each is filled only by its own setXConfig method. Entries
     * added through those setters always have a key greater than zero and a non-null value.
     */
    private HashMap<Long, AdSetting.Data.As.Sl.So> gdtMap = new HashMap<>();
    private HashMap<Long, AdSetting.Data.As.Sl.So> ttMap = new HashMap<>();
    private HashMap<Long, AdSetting.Data.As.Sl.So> sspMap = new HashMap<>();
    private HashMap<Long, AdSetting.Data.As.Sl.So> adxMap = new HashMap<>();
    private HashMap<Long, AdSetting.Data.As.Sl.So> smbMap = new HashMap<>();
    /**
     * This static map is shared by every AdConfig instance. Because it is a WeakHashMap, an entry
     * can disappear once its key string is no longer strongly referenced anywhere else.
     */
    private static Map<String, AdCommonItem> adxInstall = new WeakHashMap<>();
    /**
     * setAdSl clears and refills this same list, so a list reference taken earlier from getSl sees
     * the new contents.
     */
    private List<AdSetting.Data.As.Sl> mSl = new ArrayList<>();

    /**
     * Returns the shared map itself, so changes made by the caller affect every instance.
     */
    public static Map<String, AdCommonItem> getAdxInstall() {
        return adxInstall;
    }

    public AdSetting getAdSetting() {

        return adSetting;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isRemnant() {
        return isRemnant;
    }

    public AdConstant.AdSource getRemnantSource() {
        return remnantSource;
    }

    public List<AdSetting.Data.As.Sl> getSl() {
        return mSl;
    }

    /**
     * These getters return the live maps. Entries put through them skip the key and null checks
     * that the setters apply.
     */
    public HashMap<Long, AdSetting.Data.As.Sl.So> getGdtMap() {
        return gdtMap;
    }

    public HashMap<Long, AdSetting.Data.As.Sl.So> getSmbMap() {
        return smbMap;
    }

    public HashMap<Long, AdSetting.Data.As.Sl.So> getTtMap() {
        return ttMap;
    }

    public HashMap<Long, AdSetting.Data.As.Sl.So> getSspMap() {
        return sspMap;
    }

    public HashMap<Long, AdSetting.Data.As.Sl.So> getAdxMap() {
        return adxMap;
    }

    public boolean isAdEnable() {
        return adEnable;
    }

    public AdConfig setRemnant(boolean remnant) {
        isRemnant = remnant;
        return this;
    }

    public AdConfig setRemnantSource(AdConstant.AdSource source) {
        remnantSource = source;
        return this;
    }

    /**
     * 广点通
     */
    public AdConfig setGDTConfig(HashMap<Long, AdSetting.Data.As.Sl.So> map) {

        // A null or empty argument leaves gdtMap untouched, and only the else branch runs.
        if (map != null && map.size() > 0) {
            L.e("获取配置: 缓存 [广点通] 广告位配置集合");
            for (Map.Entry<Long, AdSetting.Data.As.Sl.So> adSoEntry : map.entrySet()) {
                AdSetting.Data.As.Sl.So adSo = adSoEntry.getValue();
                Long key = adSoEntry.getKey();
                // Entries whose key is not positive or whose value is null are skipped. For
                // example, {0→a, 5→b, 6→null} adds only 5→b.
                if (key > 0 && adSo != null) {
                    // The map is merged rather than replaced. Keys from earlier calls are kept,
                    // and a repeated key takes the newer value.
                    gdtMap.put(key, adSo);
                }
            }
        } else {
            L.e("填充 [广点通] 后端配置出错:解析后的集合对象为空或者size == 0");
        }

        return this;
    }

    /**
     * 头条
     */
    public AdConfig setTTConfig(HashMap<Long, AdSetting.Data.As.Sl.So> map) {

        // Uses the same filter and merge rules as setGDTConfig, applied to ttMap.
        if (map != null && map.size() > 0) {
            L.e("获取配置: 缓存 [头条] 广告位配置集合");
            for (Map.Entry<Long, AdSetting.Data.As.Sl.So> adSoEntry : map.entrySet()) {
                AdSetting.Data.As.Sl.So adSo = adSoEntry.getValue();
                Long key = adSoEntry.getKey();
                if (key > 0 && adSo != null) {
                    ttMap.put(key, adSo);
                }
            }
        } else {
            L.e("填充 [头条] 后端配置出错:解析后的集合对象为空或者size == 0");
        }

        return this;
    }

    /**
     * 百度
     */
    public AdConfig setSSPConfig(HashMap<Long, AdSetting.Data.As.Sl.So> map) {

        // Uses the same filter and merge rules as setGDTConfig, applied to sspMap.
        if (map != null && map.size() > 0) {
            L.e("获取配置: 缓存 [百度] 广告位配置集合");
            for (Map.Entry<Long, AdSetting.Data.As.Sl.So> adSoEntry : map.entrySet()) {
                AdSetting.Data.As.Sl.So adSo = adSoEntry.getValue();
                Long key = adSoEntry.getKey();
                if (key > 0 && adSo != null) {
                    sspMap.put(key, adSo);
                }
            }
        } else {
            L.e("填充 [百度] 后端配置出错:解析后的集合对象为空或者size == 0");
        }

        return this;
    }

    /**
     * 自售
     */
    public AdConfig setADXConfig(HashMap<Long, AdSetting.Data.As.Sl.So> map) {

        // Uses the same filter and merge rules as setGDTConfig. The entries it puts in adxMap are
        // the ones isImpressionAhead reads.
        if (map != null && map.size() > 0) {
            L.e("获取配置: 缓存 [自售] 广告位配置集合");
            for (Map.Entry<Long, AdSetting.Data.As.Sl.So> adSoEntry : map.entrySet()) {
                AdSetting.Data.As.Sl.So adSo = adSoEntry.getValue();
                Long key = adSoEntry.getKey();
                if (key > 0 && adSo != null) {
                    adxMap.put(key, adSo);
                }
            }
        } else {
            L.e("填充 [自售] 后端配置出错:解析后的集合对象为空或者size == 0");
        }

        return this;
    }

    /**
     * SMB
     */
    public AdConfig setSMBConfig(HashMap<Long, AdSetting.Data.As.Sl.So> map) {

        // Uses the same filter and merge rules as setGDTConfig, applied to smbMap.
        if (map != null && map.size() > 0) {
            L.e("获取配置: 缓存 [SMB] 广告位配置集合");
            for (Map.Entry<Long, AdSetting.Data.As.Sl.So> adSoEntry : map.entrySet()) {
                AdSetting.Data.As.Sl.So adSo = adSoEntry.getValue();
                Long key = adSoEntry.getKey();
                if (key > 0 && adSo != null) {
                    smbMap.put(key, adSo);
                }
            }
        } else {
            L.e("填充 [SMB] 后端配置出错:解析后的集合对象为空或者size == 0");
        }

        return this;
    }

    public AdConfig setAdEnable(boolean enable) {
        L.e("获取配置: 缓存暂时封禁字段");
        adEnable = enable;
        return this;
    }

    public AdConfig setIsDebug(boolean debug) {
        L.e("获取配置: 缓存暂时封禁字段");
        isDebug = debug;
        return this;
    }

    /**
     * 给当前的sdk赋值
     *
     * @param adSl
     */
    public AdConfig setAdSl(List<AdSetting.Data.As.Sl> adSl) {
        L.e("获取配置: 缓存广告位配置集合");
        // The list is cleared before copying, so this call replaces earlier slots instead of
        // appending to them.
        mSl.clear();
        mSl.addAll(adSl);
        return this;
    }

    public AdConfig setAdSetting(AdSetting adSetting) {
        this.adSetting = adSetting;
        return this;
    }

    public String getComplainUrl() {
        return complainUrl;
    }

    public AdConfig setComplainUrl(String complainUrl) {
        this.complainUrl = complainUrl;
        return this;
    }

    /**
     * 广告阅读时间
     */
    public boolean isAdShowReadTime() {
        // Returns false when the setting, its data or its base object is null. Otherwise it
        // returns the stored flag.
        return (getAdSetting() != null && getAdSetting().getData() != null && getAdSetting().getData().getBase() != null) ? getAdSetting().getData().getBase().isAd_show_read_time() : false;
    }


    /**
     * 表单提交匹配规则
     */
    public List<String> getFormSubmitPatterns() {
        // Returns null when the setting, its data or its As object is missing. Otherwise it
        // returns whatever getFsp holds, which may itself be null.
        return getAdSetting() != null && getAdSetting().getData() != null && getAdSetting().getData().getAs() != null ? getAdSetting().getData().getAs().getFsp() : null;
    }

    /**
     * 曝光前移
     */
    public boolean isImpressionAhead(long sid) {
        // Only adxMap is checked here. A slot id with no adx entry gives false, even if another
        // source map has that id.
        return getAdxMap() != null && getAdxMap().get(sid) != null ? getAdxMap().get(sid).isIa() : false;
    }

    /**
     * 根据广告位id获取广告position
     */
    public int getSlotPosition(long sid) {
        // Scans the slot list in order and returns the value from the first entry whose sid
        // matches. Any later duplicates are ignored.
        if (getSl() != null) {
            Iterator<AdSetting.Data.As.Sl> iterator = getSl().iterator();

            while (iterator.hasNext()) {
                AdSetting.Data.As.Sl sl = iterator.next();
                if (sl.getSid() == sid) {
                    return sl.getPo();
                }
            }
        }
        // When no slot matches, the result is 0, which cannot be told apart from a slot whose
        // stored position is 0.
        return 0;
    }

    /**
     * 取广告位的超时时间
     */
    public long getSlotTimeout(long sid) {
        // Uses the same first-match scan as getSlotPosition but returns the entry's getTo value.
        if (getSl() != null) {
            Iterator<AdSetting.Data.As.Sl> iterator = getSl().iterator();

            while (iterator.hasNext()) {
                AdSetting.Data.As.Sl sl = iterator.next();
                if (sl.getSid() == sid) {
                    return sl.getTo();
                }
            }
        }
        // Falls back to 1000 when no slot matches. For example, if sid 42 is absent from the list,
        // the result is 1000.
        return 1000;
    }

    /**
     * 获取广告位 等待时间
     */
    public long getSlotWaitTime(long sid) {
        // Uses the same first-match scan and returns getWt from the matching slot.
        if (getSl() != null) {
            Iterator<AdSetting.Data.As.Sl> iterator = getSl().iterator();

            while (iterator.hasNext()) {
                AdSetting.Data.As.Sl sl = iterator.next();
                if (sl.getSid() == sid) {
                    return sl.getWt();
                }
            }
        }
        // When no slot matches, the result is 5 * 1000 = 5000.
        return 5 * 1000;
    }

    /**
     * 获取广告位 加载广告的有效期
     */
    public long getSlotEffectiveTime(long sid) {
        // Uses the same first-match scan and returns getEt from the matching slot.
        if (getSl() != null) {
            Iterator<AdSetting.Data.As.Sl> iterator = getSl().iterator();

            while (iterator.hasNext()) {
                AdSetting.Data.As.Sl sl = iterator.next();
                if (sl.getSid() == sid) {
                    return sl.getEt();
                }
            }
        }
        // Falls back to 5000, the same default as the wait time.
        return 5 * 1000;
    }

}
