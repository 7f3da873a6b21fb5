/*
 * Started from an intent that startWebViewActivity builds; onCreate loads its url extra once into
 * an X5 WebView with JavaScript enabled. The bridge object receives this screen as its
 * JsWebViewCall and is exposed to the page under JS_NAME, and its flags and texts then steer
 * onBackPressed. The page turns account listening on and off through the bridge, and onDestroy
 * removes the listener so a closed screen is no longer called back.
 */
package com.lannevel.box.x5Webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.jsModel.InJavaScriptLocalObj;
import com.lannevel.box.jsModel.JsWebViewCall;
import com.lannevel.box.utils.WxUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web page: loads the url of its start intent under a title bar with a back button, and gives the page
 * the app's bridge (InJavaScriptLocalObj) as window.android. The page may ask for a share button, for a dialog
 * before it is left, to keep back to itself, and to be reloaded when the user's account changes.
 */
public class X5WebViewActivity extends Activity implements JsWebViewCall, AccountUtils.AccountListener {
    public static final String KEY_URL = "url";
    public static final String JS_NAME = "android";
    protected WebView webView;
    private InJavaScriptLocalObj jsObject;
    private View backButton;

    /** Lets a caller put its extras on the start intent. */
    public interface StartPreCall {
        void callIntent(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url) {
        startWebViewActivity(context, url, null);
    }

    /**
     * The pre-call runs last before the start, so it can add extras or override the url and flags
     * already set.
     */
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
        // from is always stored, even when null; the description only when it is given.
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
        // The start methods never set a "title" extra, so a caller adds it through StartPreCall;
        // without it, the title shows empty.
        title.setText(getIntent().getStringExtra("title"));
        if (getIntent().getBooleanExtra("key_title_color_black", false)) {
            title.setTextColor(Color.BLACK);
        }
        backButton = findViewById(R.id.web_back);
        backButton.setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge is created here, and it must exist before any back press, because
        // onBackPressed reads its fields.
        jsObject = new InJavaScriptLocalObj(this, webView, getIntent().getStringExtra("from"));
        jsObject.setJsWebViewCall(this);
        // Exposed under JS_NAME, so the page calls it as window.android.
        webView.addJavascriptInterface(jsObject, JS_NAME);
        String url = getIntent().getStringExtra(KEY_URL);
        // A missing or empty url leaves the view blank and loads nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener in case the page registered one; otherwise AccountUtils would keep
        // calling reload on a destroyed view.
        AccountUtils.instance().removeAccountListener(this);
        super.onDestroy();
    }

    /** Shows the share button, which shares this page's link to a WeChat friend. */
    public void showShareBtn(final String url, final String desc, final String title, String pic) {
        // Makes the share button visible and binds its tap to share url, title and desc to a
        // WeChat friend.
        View share = findViewById(R.id.web_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(v -> WxUtils.getInstance(this).shareToWx(WxUtils.SHARE_TO_WX_FRIEND, url, title, desc));
    }

    @Override
    public void onBackPressed() {
        // The order matters: a dialog the page asked for comes first, then the page's own back
        // handling, then the web history, and only after all of these is the screen closed.
        if (jsObject.isShowBackDialog) {
            final Dialog dialog = new Dialog(this, R.style.BaseDialog);
            dialog.setContentView(R.layout.dialog_new_game);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(jsObject.title);
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText(jsObject.msg);
            dialog.findViewById(R.id.btn_close).setOnClickListener(v -> {
                dialog.dismiss();
                // Close leaves the page, while OK only dismisses the dialog and stays.
                finish();
            });
            dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } else if (jsObject.isInterceptorBack) {
            // the page goes back itself, through the bridge's backPage
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitleImageVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void registerUserInfoListener() {
        // Registered only when the page asks, so the page decides whether account changes reload
        // it.
        AccountUtils.instance().addAccountListener(this);
    }

    @Override
    public void unRegisterUserInfoListener() {
        AccountUtils.instance().removeAccountListener(this);
    }

    @Override
    public void accountStateChange() {
        // Any account change reloads the whole page, so it reads the account afresh.
        webView.reload();
    }

    @Override
    public void updateAccountInfo() {
        webView.reload();
    }
}
