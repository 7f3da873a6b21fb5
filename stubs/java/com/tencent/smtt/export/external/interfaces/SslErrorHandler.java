package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent's X5 WebView SDK: goes on with, or cancels, a page with a certificate error.
 */
public interface SslErrorHandler {
    void proceed();

    void cancel();
}
