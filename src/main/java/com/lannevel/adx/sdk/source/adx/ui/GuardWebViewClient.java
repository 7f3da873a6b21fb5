/*
 * Fetches GET requests for web pages itself so it can scan script bodies for a weixin: scheme and
 * set a jump lock when one appears. shouldInterceptRequest2 opens the URL with the request's
 * headers and derives a MIME type and charset. For text responses it hands the body to
 * injectIntercept, which reads it fully, checks scripts and returns a new response over the
 * buffered bytes with the original status and headers. Binary or unusable responses fall back to
 * the default WebView handling, and a static field keeps the last seen charset across all
 * instances.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.text.TextUtils;

import com.lannevel.adx.sdk.base.utils.L;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 检测页面脚本中的 weixin: 跳转并锁定跳转
 */

public class GuardWebViewClient extends WebViewClient {

    private static final String TAG = "GuardWebViewClient";

    /**
     * Set once a script contains weixin:; within this class only setJumpLocked changes it.
     */
    private boolean jumpLocked; //jump lock
    /**
     * Static, so a charset seen on one page is reused for later untagged text responses from any
     * instance.
     */
    private static String lastCharset;
    public static boolean shouldIntercept = true;
    
    public WebResourceResponse shouldInterceptRequest2(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        // Only http and https GETs are fetched here; other schemes and methods, and any exception,
        // fall through to the default handling.
        if((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && method.equalsIgnoreCase("get")){
            try{
                URL url = new URL(request.getUrl().toString());
                URLConnection urlConnection = url.openConnection();
                if(urlConnection == null){
                    return super.shouldInterceptRequest(view, request);
                }

                // Headers must be copied before getContentType, because reading the content type
                // opens the connection, after which request properties can no longer be set.
                for (Map.Entry<String, String> entry: request.getRequestHeaders().entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                String contentType = urlConnection.getContentType();
                String mime = getMime(contentType, url.toString());
                // Example: a content type of "text/html; charset=UTF-8" gives mime text/html and
                // charset UTF-8.
                String charset = getCharset(mime, contentType);

                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                int statusCode = httpURLConnection.getResponseCode();//  -> 状态码
                String reasonPhrase = httpURLConnection.getResponseMessage();// -》 状态信息
                Set<String> headKeySet = httpURLConnection.getHeaderFields().keySet();//-> 响应头

                // Only text-like responses with a known charset are rebuilt. A response with no
                // charset, and no charset remembered from earlier, goes to the default handling.
                if(!TextUtils.isEmpty(mime)
                        && !TextUtils.isEmpty(charset)
                        && !isBinaryRes(mime)){
                    //注入拦截代码
                    WebResourceResponse raw = new WebResourceResponse(mime, charset, httpURLConnection.getInputStream());
                    WebResourceResponse response = injectIntercept(url.toString(), mime, charset, raw);
                    response.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
                    Map<String, String> map = new HashMap<>();
                    for (String key: headKeySet) {
                        map.put(key, httpURLConnection.getHeaderField(key));
                    }
                    response.setResponseHeaders(map);
                    return response;
                }
                // Responses that are not rebuilt are disconnected here before falling back.
                httpURLConnection.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    private String getCharset(String mime, String contentType) {
        String charset = null;
        if(contentType != null) {
            String[] value = contentType.split(";");
            // With no parameter part, scripts and text reuse the last seen charset and other types
            // get null. Example: a plain text/css after an earlier charset=UTF-8 returns UTF-8.
            if(value.length <= 1) {
                if(mime != null
                        && ("application/javascript".equals(mime)
                        || "application/x-javascript".equals(mime)
                        || mime.startsWith("text"))) {
                    charset = lastCharset;
                }
            } else {
                // Only the first parameter is read, and everything after its first '=' becomes the
                // charset, which is also remembered for later calls.
                String param = value[1];
                if (param.contains("=")) {
                    charset = param.substring(param.indexOf("=") + 1);
                    lastCharset = charset;
                }
            }
        }

        return charset;
    }

    private String getMime(String contentType, String url) {
        String mime = "";
        // With no content type, the MIME is guessed from the URL extension. An unknown extension
        // leaves it empty, which then stops interception.
        if (!TextUtils.isEmpty(contentType)) {
            String[] value = contentType.split(";");
            mime = value[0];
        } else {
            if (url.contains(".js?") || url.endsWith(".js")) {
                mime = "application/javascript";
            } else if (url.contains(".css?") || url.endsWith(".css")) {
                mime = "text/css";
            } else if (url.contains(".html?") || url.endsWith(".html")
                    || url.contains(".htm?") || url.endsWith(".htm")) {
                mime = "text/html";
            }
        }

        return mime;
    }

    private WebResourceResponse injectIntercept(String url, String mime, String charset, WebResourceResponse base) {
        InputStream inputStream = base.getData();
        try {
            // The whole body is read into memory so it can be scanned and then served again from a
            // new stream.
            byte[] data = consumeInputStream(inputStream);

            if(("application/javascript".equals(mime)
                    || "application/x-javascript".equals(mime)
                    || "text/javascript".equals(mime))
                    ) {
                // Script text is decoded as UTF-8 whatever the charset argument says.
                String scriptStr = new String(data, "UTF-8");
                if (scriptStr.contains("weixin:")) {
                    setJumpLocked(true);
                    L.e("GuardWebViewClient## jumpLocked: " + url);
                }
            }

            inputStream = new ByteArrayInputStream(data);
        } catch (Exception e) {

        }
        return new WebResourceResponse(mime, charset, inputStream);
    }

    // 暂时只很粗略的判断一下 文本文件
    private boolean isBinaryRes(String mime) {
        // JSON and JavaScript count as text in addition to any text type; everything else is
        // treated as binary.
        if (mime.startsWith("application/javascript")
                || mime.startsWith("application/x-javascript")
                || mime.startsWith("application/json")
                || mime.startsWith("text")) {
            return false;
        }
        return true;
    }

    private byte[] consumeInputStream(InputStream inputStream) {
        byte[] buf = new byte[1024];
        int count;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // A read error ends the loop, and the bytes read so far are returned.
            while ((count = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public boolean isJumpLocked() {
        return jumpLocked;
    }

    public void setJumpLocked(boolean jumpLocked) {
        this.jumpLocked = jumpLocked;
    }
    
}
