/*
 * Refreshes the user info and, only on success, hands AccountUtils' share url to the callback. On
 * failure the callback is never called.
 */
package com.lannevel.box.config;

import com.lannevel.box.account.AccountUtils;

/**
 * The app's settings from the server's behaviors config (the user info request): the share page's url.
 */
public class ConfigFromServer {
    public interface ShareUrlCallBack {
        void onShareUrlCallback(String shareUrl);
    }

    public static void requestBehaviorsConfig(final ShareUrlCallBack callBack) {
        AccountUtils.instance().updateUserInfo(isSuccess -> {
            if (isSuccess) {
                callBack.onShareUrlCallback(AccountUtils.instance().getShareWebUrl());
            }
        });
    }
}
