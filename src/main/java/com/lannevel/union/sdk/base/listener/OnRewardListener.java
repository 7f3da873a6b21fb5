/*
 * Callbacks through a reward ad's life, from fill and show through reward and close, or an error
 * code and message.
 */
package com.lannevel.union.sdk.base.listener;

/**
 * The steps of a reward ad from whichever network served it.
 */
public interface OnRewardListener {
    void onFill();

    void onShow();

    void onImpress();

    void onReward();

    void onClick();

    void onComplete();

    void onClose();

    void onError(int code, String message);
}
