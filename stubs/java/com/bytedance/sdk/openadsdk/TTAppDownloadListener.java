package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * the download of an advertised app.
 */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
