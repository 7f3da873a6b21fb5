package com.lannevel.union.sdk.base.helper;

import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条信息流帮助类
 */
public abstract class DrawCommonHelper {

    /**
     * This is set only by init and is read on every loadAd call.
     */
    private AdConfig config;

    public List<AdModel> currentAdData = new ArrayList<>();

    public void init(AdConfig config) {
        this.config = config;
    }


    /**
     * Subclasses receive whatever config the last init call stored, or null if init was never
     * called. The listeners are passed through unchanged to loadDraw.
     */
    public final void loadAd(AdRequestParams adRequestParams, long tolerateTimeOut, final OnDrawAdListener listener, final OnRemnantListener onRemnantListener) {
        L.e("comment draw request start");
        // 开始执行请求流程
        loadDraw(adRequestParams, config, tolerateTimeOut, listener, onRemnantListener);
    }

    protected abstract void loadDraw(AdRequestParams adRequestParams, AdConfig config, long tolerateTimeOut, final OnDrawAdListener listener, final OnRemnantListener onRemnantListener);
}
