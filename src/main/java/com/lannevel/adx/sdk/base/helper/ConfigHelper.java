/*
 * Parses the server ad configuration into an AdSetting and picks ad sources out of it. analysisAd
 * turns the raw JSON text into the model. analysisAdSource collects, per slot id, the entry
 * belonging to one ad source. chooseSo picks one source for a slot by weighted random choice
 * through chooseAdSource. The single eagerly created instance keeps no state, so results depend
 * only on the arguments.
 */
package com.lannevel.adx.sdk.base.helper;

import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.L;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConfigHelper {

    private static final ConfigHelper mHelper = new ConfigHelper();

    private ConfigHelper() {
    }

    public static ConfigHelper getInstance() {
        return mHelper;
    }

    /**
     * Any parse or model error yields null instead of an exception, so callers must treat null as
     * a missing or bad config.
     */
    public AdSetting analysisAd(String data) {
        try {
            L.e("线上数据解析开始");
            return AdSetting.fromJson(new JSONObject(data));
        } catch (Exception e) {
            e.printStackTrace();
            L.e("线上数据解析错误,请检查数据格式是否正确:" + e.getMessage());
        }
        return null;
    }

    public HashMap<Long, AdSetting.Data.As.Sl.So> analysisAdSource(AdSetting data, String sourceid) {
        L.e("广告解析:根据广告位配置拆分广告数据开始,当前广告源为:" + sourceid);
        if (data.getData() == null || data.getData().getAs() == null) {
            L.e("广告解析:数据为空");
            // Missing data or As gives null, while a config with no matching source gives an empty
            // map, so callers face two different empty results.
            return null;
        }
        AdSetting.Data.As as = data.getData().getAs();
        HashMap<Long, AdSetting.Data.As.Sl.So> so_list = new HashMap<>();
        List<AdSetting.Data.As.Sl> sl = as.getSl();

        if (sl != null && sl.size() > 0) {
            for (AdSetting.Data.As.Sl item : sl) {
                List<AdSetting.Data.As.Sl.So> so = item.getSo();
                int poi = item.getPo();
                if (so != null && so.size() > 0) {
                    for (AdSetting.Data.As.Sl.So it : so) {
                        L.e("当前广告来源为: " + it.getId());
                        // Entries are keyed by slot sid. If a slot holds two sources with this id,
                        // the later one wins, and a later slot with the same sid replaces the
                        // earlier entry.
                        if (sourceid.equals(it.getId())) {
                            // setPoi is called on the So inside data itself, so the parsed
                            // AdSetting is altered as a side effect of this lookup.
                            it.setPoi(poi);
                            so_list.put(item.getSid(), it);
                        }
                    }
                } else {
                    L.e("广告解析:配置代码位源数据为空");
                }
            }
        } else {
            L.e("广告解析:广告位源数据为空");
        }
        return so_list;
    }

    public AdSetting.Data.As.Sl.So chooseSo(List<AdSetting.Data.As.Sl> set, long sid) {
        if (set == null || set.size() == 0) {
            L.e("权重选择:参数为null,So返回null");
            return null;
        } else {
            AdSetting.Data.As.Sl.So so = null;
            for (AdSetting.Data.As.Sl item : set) {
                L.e("当前广告位为:" + item.getSid() + ",目标广告位为" + sid);
                // Only the first slot with this sid is used; if none matches, so stays null.
                if (item.getSid() == sid) {
                    so = chooseAdSource(item.getSo());
                    break;
                }
            }
            L.e("权重选择:So对象为 " + so);
            return so;
        }
    }

    private static AdSetting.Data.As.Sl.So chooseAdSource(List<AdSetting.Data.As.Sl.So> mNewSourceSetting) {
        L.e("进入权重选择方法");
        if (mNewSourceSetting == null || mNewSourceSetting.size() == 0) {
            L.e("权重:参数为空");
            return null;
        }
        L.e("权重方法,当前选择选中的数据是:" + mNewSourceSetting.toString());
        double weightSum = 0.0f;
        for (AdSetting.Data.As.Sl.So item : mNewSourceSetting) {
            weightSum = weightSum + item.getWe();
        }
        // A total below 1 is raised to 1, so with small weights the draw can pass all of them and
        // the method returns null. With weights 0.2 and 0.3, d is uniform in 0 to 1, and any d
        // above 0.5 survives both subtractions.
        if (weightSum < 1) {
            weightSum = 1;
        }
        int n = 0;
        double d = weightSum * Math.random();
        // 计算好权重，看看随机数落在了哪个区间上
        for (int i = 0; i < mNewSourceSetting.size(); i++) {
            // Example with weights 2, 3 and 5: weightSum is 10, and a draw of 6.3 becomes 4.3,
            // then 1.3, then -3.7, so index 2 is chosen.
            d -= mNewSourceSetting.get(i).getWe();
            if (d <= 0) {
                n = i;
                break;
            }
            // n is reset to -1 after every item that does not end the loop, so it stays -1 only
            // when no item brings d to zero or below.
            n = -1;
        }
        return n == -1 ? null : mNewSourceSetting.get(n);
    }
}
