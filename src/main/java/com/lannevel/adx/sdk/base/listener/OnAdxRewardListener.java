/*
 * Callbacks for one ADX reward video, from fill through close; onError carries the code, the
 * message and the AdSource that takes over.
 */
package com.lannevel.adx.sdk.base.listener;

import com.lannevel.adx.sdk.base.constant.AdConstant;

/**
 * The steps of an ADX reward video, and its failure with the source that should take over.
 */
public interface OnAdxRewardListener {
    void onFill();

    void onShow();

    void onReward();

    void onComplete();

    void onImpress();

    void onClick();

    void onClose();

    void onError(int code, String message, AdConstant.AdSource source);
}
