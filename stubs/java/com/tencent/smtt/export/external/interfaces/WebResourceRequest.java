package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for Tencent's X5 WebView SDK: a request of a page, as Android's WebView gives it.
 */
public interface WebResourceRequest extends android.webkit.WebResourceRequest {
}
