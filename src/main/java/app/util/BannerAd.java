/*
 * Holds one banner ad parsed from a JSON response and builds its view. loadAd reads fields from
 * the "ad" object, then loads either an image through the shared HTTP client with AdCallback, or
 * an HTML snippet in a WebView. The image wins when both are present, and with neither nothing is
 * loaded and no callback fires. The view, the listener and pageFinished are shared with callbacks
 * that run later on the main thread. So setListener must be called before the load completes for
 * the listener to hear of it.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yomob.tgsdklib.banner.TGADBanner;
import com.yomob.tgsdklib.request.g;

import okhttp3.Request;

import org.json.JSONObject;

public class BannerAd extends BaseAd
{

    public String adId;
    public String imageUrl;
    public String clickUrl;
    public String htmlSource;
    /**
     * Read with optLong, so 0 when the key is absent.
     */
    public long expireTime;
    public JSONObject trackingEvents;
    public Listener listener;
    public TGADBanner banner;
    /**
     * Set on the main thread, as an ImageView by AdCallback or as a WebView here. It is null until
     * then, and again after a failed image load.
     */
    public View view;
    public boolean loadBegun = false;
    /**
     * Makes the load notice go out at most once, whatever number of onPageFinished calls the
     * WebView makes.
     */
    public boolean pageFinished = false;

    public BannerAd(TGADBanner banner)
    {
        this.banner = banner;
    }

    public void loadAd(final Context context, JSONObject json)
    {
        // adInfo
        JSONObject adInfo = json.optJSONObject("ad");
        if (adInfo != null)
        {
            // optString gives an empty string for a missing key, so absent URLs fall through the
            // isEmpty checks below.
            adId = adInfo.optString("adid");
            adInfo.optString("title");
            adInfo.optString("description");
            adInfo.optString("app_cta");
            clickUrl = adInfo.optString("click_through_url");
            expireTime = adInfo.optLong("expiration_time");
            trackingEvents = adInfo.optJSONObject("tracking_events");
            // creatives
            JSONObject creatives = adInfo.optJSONObject("creatives");
            if (creatives != null)
            {
                // image material
                JSONObject image = creatives.optJSONObject("image");
                if (image != null)
                {
                    JSONObject master = image.optJSONObject("master");
                    if (master != null)
                    {
                        // Only the "master" entry under "image" supplies the picture URL.
                        imageUrl = master.optString("url");
                    }
                }
                // html material
                JSONObject html = creatives.optJSONObject("html");
                if (html != null)
                {
                    htmlSource = html.optString("source");
                }
            }
        }
        // The image takes priority, so htmlSource is ignored whenever imageUrl is non-empty.
        if (!TextUtils.isEmpty(imageUrl))
        {
            // callback
            banner.ﹶ(this, g.LOADBEGIN);
            Request request = new Request.Builder().url(imageUrl).build();
            // The call runs asynchronously, and AdCallback later builds the view and sends the
            // success notice.
            SdkUtils.getHttpClient().newCall(request).enqueue(new AdCallback(this, context));
        }
        else if (!TextUtils.isEmpty(htmlSource))
        {
            // callback
            banner.ﹶ(this, g.LOADBEGIN);
            // Creating and configuring the WebView is posted to the main thread as one step.
            AppContext.getInstance().runOnMainThread(new Runnable()
            {
                @Override public void run()
                {
                    view = new WebView(context);
                    WebView webView = (WebView) view;
                    WebSettings settings = webView.getSettings();
                    // An exception from any setting skips the settings after it, but the client is
                    // still installed and the page still loads.
                    try
                    {
                        // Mixed-content mode exists only from API 21.
                        if (Build.VERSION.SDK_INT >= 21)
                        {
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
                        settings.setJavaScriptEnabled(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setUseWideViewPort(true);
                        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/cache/");
                        // 1024 * 1024 * 20 = 20,971,520 bytes.
                        settings.setAppCacheMaxSize(1024 * 1024 * 20);
                        settings.setAppCacheEnabled(true);
                        // Cached copies are used when present, otherwise the network.
                        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        settings.setAllowFileAccess(false);
                        settings.setAllowFileAccessFromFileURLs(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                        settings.setBlockNetworkImage(false);
                        settings.setDomStorageEnabled(true);
                    }
                    catch (Exception ignore) {}
                    webView.setWebViewClient(new WebViewClient()
                    {
                        @Override
                        public void onPageFinished(WebView view, String url)
                        {
                            super.onPageFinished(view, url);
                            if (!pageFinished)
                            {
                                pageFinished = true;
                                // If no listener is set at the first finish, the flag is still
                                // set, so no notice is ever sent for this ad.
                                if (listener != null)
                                {
                                    // callback
                                    banner.ﹶ(BannerAd.this, g.LOADSUCCESS);
                                    listener.onAdLoaded(BannerAd.this);
                                }
                            }
                            SdkUtils.log("pageFinish");
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                        {
                            super.onReceivedError(view, request, error);
                            // getDescription needs API 23, so errors on older versions are not
                            // logged.
                            if (Build.VERSION.SDK_INT >= 23)
                            {
                                SdkUtils.logError(error.getDescription().toString());
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
                        {
                            super.onReceivedHttpError(view, request, errorResponse);
                            // getStatusCode needs API 21.
                            if (Build.VERSION.SDK_INT >= 21)
                            {
                                SdkUtils.logError(errorResponse.getStatusCode() + "");
                            }
                        }
                    });
                    // With a null base URL the HTML is loaded as data with no site origin.
                    webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
                }
            });
        }
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Lets AdCallback read the listener at completion time rather than at request time.
     */
    public static Listener getListener(BannerAd ad)
    {
        return ad.listener;
    }

    public static TGADBanner getBanner(BannerAd ad)
    {
        return ad.banner;
    }

    public static String getHtmlSource(BannerAd ad)
    {
        return ad.htmlSource;
    }

    public interface Listener
    {

        void onAdLoaded(BannerAd ad);

    }

}
