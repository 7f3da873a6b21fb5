package com.lannevel.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lannevel.box.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web page: loads the url of its start intent under a title bar with a back button.
 */
public class X5WebViewActivity extends Activity {
    public static final String KEY_URL = "url";
    protected WebView webView;

    /** Lets a caller put its extras on the start intent. */
    public interface StartPreCall {
        void callIntent(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url) {
        startWebViewActivity(context, url, null);
    }

    public static void startWebViewActivity(Context context, String url, StartPreCall startPreCall) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (startPreCall != null) {
            startPreCall.callIntent(intent);
        }
        context.startActivity(intent);
    }

    /** Tags the start intent with the page it was opened from. */
    public static void setFrom(Intent intent, String from, String fromDesc) {
        intent.putExtra("key_from", from);
        if (fromDesc != null) {
            intent.putExtra("key_from_desc", fromDesc);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        TextView title = findViewById(R.id.web_title);
        title.setText(getIntent().getStringExtra("title"));
        if (getIntent().getBooleanExtra("key_title_color_black", false)) {
            title.setTextColor(Color.BLACK);
        }
        findViewById(R.id.web_back).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
