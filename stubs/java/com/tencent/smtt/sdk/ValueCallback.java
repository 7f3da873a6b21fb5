package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent's X5 WebView SDK, which no registry here serves: a value handed back by the WebView.
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
