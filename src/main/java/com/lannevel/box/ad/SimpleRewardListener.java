/*
 * Implements every OnRewardListener callback as an empty method. A caller can subclass it and
 * override only the reward events it needs, and the others are ignored.
 */
package com.lannevel.box.ad;

import com.lannevel.union.sdk.base.listener.OnRewardListener;

/**
 * 广告加载方法的监听回调
 */
public class SimpleRewardListener implements OnRewardListener {
    @Override
    public void onReward() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFill() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onImpress() {

    }

    @Override
    public void onClick() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onError(int code, String message) {

    }
}
