/*
 * Reports an advertised app's download starting, failing with a code and message, or finishing.
 */
package com.lannevel.adx.sdk;

/**
 * The download of an app that an ad offers.
 */
public interface LiquidAdDownloadListener {
    void onDownloadStarted();

    void onDownloadFailed(int errorCode, String errorMessage);

    void onDownloadFinished();
}
