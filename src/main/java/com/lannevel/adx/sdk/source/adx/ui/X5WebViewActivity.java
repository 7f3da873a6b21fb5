/*
 * Shows an ad landing page or a complaint page in an X5 WebView and reports ad engagement events.
 * onCreate copies the Intent extras into fields, builds the title bar and loads the url. For pages
 * opened with from "adx" while AdUtils holds a last clicked ad, it records enterTime and schedules
 * an effective-click report after adxEffectiveTime milliseconds. The anonymous GuardWebViewClient
 * decides which navigations leave the WebView, such as .apk links and non-http schemes, and
 * reports jumps, form-submit requests and page-load time, all measured from enterTime. onStop
 * reports stay time, onDestroy drops the pending effective-click report, and the complaint button
 * reopens this same activity with from set to "complaint".
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.source.adx.utils.PackageUtils;
import com.lannevel.adx.sdk.source.adx.utils.WeiXinTracer;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class X5WebViewActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread; it holds the delayed effective-click runnable
     * so onDestroy can remove it.
     */
    private final Handler handler = new Handler();
    private WebView webView;
    /**
     * Every check compares a literal against this value, so a missing "from" extra (null) counts
     * as a page that is neither "adx" nor "complaint".
     */
    private String from = "";
    /**
     * When not -1, an http .apk link on an adx page is opened in the external browser and reported
     * with deeplinkAdx 1. With -1 the link is still kept out of the WebView, but it is reported
     * with 0.
     */
    private int downloadTag = -1;
    public static final String key_packageName = "packageName";
    public static final String key_download_tag = "downloadTag";
    public static final String key_schemeSupport = "schemeSupport";
    protected boolean schemeSupport = false; // 广告URL二跳是否支持
    private String packageName;
    /**
     * Set only in the adx tracking branch of onCreate; every reported duration is the current time
     * minus this value.
     */
    private long enterTime; // 进入时间
    private AdCommonItem lastClickedAd; // 上次点击的ad
    private String slotId = ""; //广告位id
    private String adxId = "";
    private String adxTitle = ""; //adxtitle
    private String adxDescription = ""; //描述
    private String adxComplainUrl = ""; //投诉后台地址
    private String adxUserId = "";
    /**
     * Regexes from the "formSubmitPatterns" extra; may be null, which shouldInterceptRequest
     * checks before use.
     */
    private List<String> adxFormSubmitPatterns;
    /**
     * Both the delay before the effective-click report and the value passed with it, in
     * milliseconds; 5000 when the extra is absent.
     */
    private long adxEffectiveTime;
    /**
     * Starts as the "url" extra and then follows only the pages the WebView loads itself; jump
     * reports send it as the page the jump came from.
     */
    private String currentURL; // 当前URL

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initTitleBar, which depends on from, adxComplainUrl,
        // slotId, adxId, adxTitle and adxDescription.
        from = getIntent().getStringExtra("from");
        downloadTag = getIntent().getIntExtra(key_download_tag, -1);
        packageName = getIntent().getStringExtra(key_packageName);
        schemeSupport = getIntent().getBooleanExtra(key_schemeSupport, false);
        currentURL = getIntent().getStringExtra("url");
        slotId = getIntent().getStringExtra("slot_id");
        adxId = getIntent().getStringExtra("adx_id");
        adxTitle = getIntent().getStringExtra("title");
        adxDescription = getIntent().getStringExtra("description");
        adxComplainUrl = getIntent().getStringExtra("complainUrl");
        adxUserId = getIntent().getStringExtra("userId");
        adxEffectiveTime = getIntent().getLongExtra("effectiveTime", 5000);
        adxFormSubmitPatterns = getIntent().getStringArrayListExtra("formSubmitPatterns");
        // Android requires requestWindowFeature to be called before setContentView; calling it
        // later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_webview);
        webView = findViewById(R.id.wv_oauth);
        webViewClient.setJumpLocked(false);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // Runs after webView is assigned because the complaint branch registers a JavaScript
        // interface on it.
        initTitleBar(from, url);
        L.e("webView load url is " + url);
        // A missing or empty url closes the activity, but the tracking setup below still runs
        // during this onCreate.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }

        //统计逻辑
        if ("adx".equals(from) && AdUtils.getLastClickedAd() != null) {
            L.e("开启有效点击上报");
            // Captured once so the client reports against a fixed ad, while the delayed runnable
            // and onStop read AdUtils.getLastClickedAd() again at the moment they run.
            lastClickedAd = AdUtils.getLastClickedAd();
            enterTime = System.currentTimeMillis();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the stored ad can change or be cleared during the
                    // delay.
                    if (AdUtils.getLastClickedAd() != null) {
                        AdTracker.trackEffectiveClickEvent(AdUtils.getLastClickedAd().adRequestParams.getSlotId(), AdUtils.getLastClickedAd(), adxEffectiveTime);
                    }
                }
            }, adxEffectiveTime);
        }

        if (!"adx".equals(from)) {
            AdUtils.clearAD();
        }

    }

    /**
     * As a field initializer this runs before onCreate, so its callbacks read fields such as from,
     * enterTime and currentURL at call time rather than capturing them.
     */
    private GuardWebViewClient webViewClient = new GuardWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 主动打开系统浏览器 片段
            boolean isHandledDownload = false;
            // Result codes for reports: 0 means not opened, 1 means opened, -100 means refused by
            // isJumpAllowed, and -1 means parsing or launching threw.
            int deeplinkAdx = 0;
            boolean isADX = "adx".equals(from);
            long duration = System.currentTimeMillis() - enterTime;
            if (downloadTag != -1 && url != null && (url.endsWith(".apk") || url.contains(".apk?"))) {
                if (url.startsWith("http")) {
                    isHandledDownload = true;
                    if (isADX) {
                        L.e("打开浏览器");
                        AdUtils.openExternalBrowser(AdTool.getAdTool().getContext(), url);
                    } else {
                        L.e("非自售下载");
                    }
                    deeplinkAdx = 1;
                }
            }
            // 如果URL地址为非HTTP开头，则为其它协议地址 片段
            if (url != null && (!url.startsWith("http") && schemeSupport)) {
                L.e("广告二跳协议拦截");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    isHandledDownload = true;
                    // parseUri accepts both intent: URIs and plain scheme URLs. Clearing the
                    // component and selector and adding BROWSABLE stops the URI from naming an
                    // explicit target, so only browsable activities can receive it.
                    Intent nextIntent = Intent.parseUri(url, 0);
                    nextIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    nextIntent.setComponent(null);
                    nextIntent.setSelector(null);
                    if (url.startsWith("weixin:")) {
                        L.e("微信deepLink");
                        nextIntent.setPackage("com.tencent.mm");
                        // The login check only decides what is logged; the launch below happens
                        // either way.
                        if (WeiXinTracer.checkWeiXinLogin()) {
                            //如果微信已登录并且安装了
                        } else {
                            L.e("微信没有登录");
                        }
                        startActivity(nextIntent);
                        deeplinkAdx = 1;
                    } else if (url.startsWith("mqqwpa:")) {
                        L.e("QQDeepLink");
                        if (WeiXinTracer.checkQQLogin()) {
                            //如果QQ已登录并且安装了
                        } else {
                            L.e("QQ没登录");
                        }
                        startActivity(nextIntent);
                        deeplinkAdx = 1;
                    } else if (url.startsWith("pinduoduo:")) {
                        L.e("pinduoduo DeepLink");
                        nextIntent.setPackage("com.xunmeng.pinduoduo");
                        if (PackageUtils.checkAppInstalled(AdTool.getAdTool().getContext(), "com.xunmeng.pinduoduo")) {
                            L.e("pinduoduo 没登录");
                        }
                        startActivity(nextIntent);
                        // Of the scheme branches, only this one closes the activity after
                        // launching.
                        finish();
                        deeplinkAdx = 1;
                    } else {
                        L.e("其他情况");
                        // Other schemes are checked against the ad's jump protocol, which is null
                        // when there is no clicked ad or native item.
                        boolean allowDeepLink = AdUtils.isJumpAllowed(url, lastClickedAd != null && lastClickedAd.nativeAdItem != null ? lastClickedAd.nativeAdItem.getJumpProtocol() : null);
                        if (allowDeepLink) {
                            L.e("其他情况  1");
                            startActivity(nextIntent);
                            deeplinkAdx = 1;
                        } else {
                            L.e("其他情况  100");
                            deeplinkAdx = -100;
                        }
                    }
                } catch (Exception ex) {
                    isHandledDownload = true;
                    L.e("其他情况  -1");
                    deeplinkAdx = -1;
                }
            }
            // .apk 下载链接不在 WebView 内加载
            if (url != null && (url.endsWith(".apk") || url.contains(".apk?"))) {
                isHandledDownload = true;
            }
            // currentURL advances only for pages the WebView loads, so a report pairs the last
            // in-WebView page with the outgoing target.
            if (!isHandledDownload) {
                currentURL = url;
            }
            // Only navigations that left the WebView are reported as jumps, and only for adx pages
            // with a captured ad.
            if (lastClickedAd != null && isADX && isHandledDownload) {
                L.e("二跳上报开始");
                AdTracker.trackJumpEvent(lastClickedAd, currentURL, url, duration, deeplinkAdx);
            }
            return isHandledDownload;
        }

        // 请求匹配表单提交规则时上报二跳
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if ("adx".equals(from) && lastClickedAd != null && url != null && (url.startsWith("http") || url.startsWith("https")) && adxFormSubmitPatterns != null && adxFormSubmitPatterns.size() > 0) {
                try {
                    // Patterns are compiled on every request. The first match reports one jump
                    // with code 1 and stops the loop. An invalid regex throws
                    // PatternSyntaxException, which the catch below absorbs, ending the loop
                    // early.
                    for (String reg : adxFormSubmitPatterns) {
                        Matcher matcher = Pattern.compile(reg).matcher(url);
                        if (matcher != null && matcher.find()) {
                            long duration = System.currentTimeMillis() - enterTime;
                            AdTracker.trackJumpEvent(lastClickedAd, currentURL, url, duration, 1);
                            L.e("shouldInterceptRequest -> " + reg + " match " + url);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The request is only observed; returning the superclass result lets the WebView load
            // it normally.
            return super.shouldInterceptRequest(webView, url);
        }

        // 页面加载完成之后再进行任何操作
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // onPageFinished can fire before the page is fully loaded, so the load time is stored
            // and reported only at progress 100.
            if ("adx".equals(from) && lastClickedAd != null && webView.getProgress() == 100) {
                long duration = System.currentTimeMillis() - enterTime;
                lastClickedAd.adRequestParams.setWebLoadSuccessTime(duration);
                AdTracker.onWebSuccessEvent(lastClickedAd.adRequestParams);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load, so the page is not shown.
            sslErrorHandler.cancel();
        }
    };

    /**
     * 初始一个标题栏的“返回”按钮，点击即返回上一页面。
     */
    @SuppressLint("JavascriptInterface")
    private void initTitleBar(String from, final String originUrl) {
        // Stays null unless one of the two branches below runs, in which case no back button is
        // wired.
        View title = null;
        // The complaint link appears only on ad pages that were given a complaint URL.
        if ("adx".equals(from) && !TextUtils.isEmpty(adxComplainUrl)) {
            title = findViewById(R.id.ad_title_bar);
            title.setVisibility(View.VISIBLE);
            TextView complaint = title.findViewById(R.id.ad_complaint);
            complaint.setVisibility(View.VISIBLE);
            complaint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            complaint.getPaint().setAntiAlias(true); // 抗锯齿
            complaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String complaint_url = adxComplainUrl + (adxComplainUrl.contains("?") ? "&" : "?");
                    complaint_url += "uid=" + adxUserId + "&did=" + GlobalConfig.getDeviceId(AdTool.getAdTool().getContext())
                            + "&pkg=" + GlobalConfig.getPackName(AdTool.getAdTool().getContext()) + "&app_name=" + GlobalConfig.getAppName(AdTool.getAdTool().getContext())
                            + "&slot_id=" + slotId + "&adid=" + adxId
                            + "&title=" + URLEncoder.encode(String.valueOf(adxTitle))
                            + "&desc=" + URLEncoder.encode(String.valueOf(adxDescription))
                            + "&ad_from=" + URLEncoder.encode(originUrl);
                    L.e("投诉链接拼接：" + complaint_url);
                    // Opens a new instance of this activity as a complaint page that allows scheme
                    // jumps and uses downloadTag -1.
                    Intent intent = new Intent(X5WebViewActivity.this, X5WebViewActivity.class);
                    intent.putExtra("url", complaint_url);
                    intent.putExtra("from", "complaint");
                    intent.putExtra("slot_id", slotId);
                    intent.putExtra("adx_id", adxId);
                    intent.putExtra(key_schemeSupport, true);
                    intent.putExtra(key_download_tag, -1);
                    intent.putExtra(key_packageName, GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
                    startActivity(intent);
                }
            });
        } else if ("complaint".equalsIgnoreCase(from)) {
            title = findViewById(R.id.ad_title_bar);
            title.setVisibility(View.VISIBLE);
            TextView titleText = title.findViewById(R.id.ad_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.ad_title_complaint);
            // The complaint click is reported when the complaint page opens, not when the link on
            // the ad page is tapped.
            AdTracker.onComplaintClickEvent(slotId, adxId);
            if (webView != null) {
                // Exposes an AdTracker.JSTracker to the page's JavaScript under the name
                // "jsTracker".
                webView.addJavascriptInterface(new AdTracker.JSTracker(), "jsTracker");
            }
        }
        if (title != null) {
            ImageView back = title.findViewById(R.id.ad_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reported on every stop, so leaving the app and coming back reports again with a longer
        // duration, still counted from enterTime.
        if ("adx".equals(from) && AdUtils.getLastClickedAd() != null) {
            L.e("开启停留时长上报");
            long duration = System.currentTimeMillis() - enterTime;
            AdTracker.trackStayEvent(AdUtils.getLastClickedAd().adRequestParams.getSlotId(), AdUtils.getLastClickedAd(), duration);
        }
    }

    @Override
    protected void onDestroy() {
        // a page closed before the effective time reports no effective click
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
