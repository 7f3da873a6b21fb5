package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent's X5 WebView SDK: a certificate error of a page.
 */
public interface SslError {
}
