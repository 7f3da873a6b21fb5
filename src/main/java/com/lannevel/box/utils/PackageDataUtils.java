/*
 * Reads the WeChat id and the share text from string resources through the Application context,
 * and builds the agreement URLs on the build's host.
 */
package com.lannevel.box.utils;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.BuildConfig;
import com.lannevel.box.R;
import com.melneza.retrofithttp.ServerRedirect;

/**
 * The app's package data: its WeChat app id, the agreement pages on the app's host, and the share text.
 */
public class PackageDataUtils {
    public static String getWXID() {
        return BaseApplication.getContext().getString(R.string.wx_app_id);
    }

    public static String get_user_agreement_url() {
        // The URL is built on the configured host and then passed through ServerRedirect.redirect,
        // whose result is returned as it comes.
        return ServerRedirect.redirect(BuildConfig.app_host + "/h5/user_agreement.html");
    }

    public static String get_user_privacy_url() {
        return ServerRedirect.redirect(BuildConfig.app_host + "/h5/user_privacy.html");
    }

    public static String getShareDesc() {
        return BaseApplication.getContext().getString(R.string.share_desc);
    }
}
