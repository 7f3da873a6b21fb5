/*
 * Connects page JavaScript in a web view to native code: each @JavascriptInterface method is
 * called by page script on a bridge thread, reads plain arguments or a JSON payload, and either
 * answers at once from the account and config singletons or posts UI work onto the host activity's
 * UI thread. The host activity is held weakly, so every UI path fetches it first and drops the
 * call when it is gone. Several public fields (back interception, back dialog text, resume/pause
 * listening, image upload settings, user-info notification) are written by script and left for the
 * host to read. Answers back to the page go through webViewLoadJs, which wraps the script in
 * try/catch and runs it in the held web view.
 */
package com.lannevel.box.jsModel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ui.DialogHelper;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.GlobalConfig;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.StringUtil;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.LoginDialogHelper;
import com.lannevel.box.account.WithDrawActivity;
import com.lannevel.box.ad.AdManager;
import com.lannevel.box.ad.SimpleRewardListener;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.PlatformUtils;
import com.lannevel.box.utils.permission.MPermission;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传递调用到Android的方法
 */
public class InJavaScriptLocalObj {
    private static final String TAG = "InJavaScriptLocalObj";
    /**
     * Last toast shown by showToast, kept so that a new toast cancels the previous one instead of
     * queuing behind it.
     */
    private Toast toast;


    /**
     * Held weakly so this bridge, which the web view keeps alive, does not keep a finished
     * activity in memory; every use calls get() and must cope with null.
     */
    private WeakReference<Activity> normalActivity;
    /**
     * Stays null when the one-argument constructor is used; backPage and webViewLoadJs then do
     * nothing, and canBack answers false.
     */
    private WebView mWebview;
    /**
     * Set later through setJsWebViewCall; until then setBackVisible does nothing and the user-info
     * listener methods only change their flag.
     */
    private JsWebViewCall mJsWebViewCall;
    private Vibrator mVibrator;

    public InJavaScriptLocalObj(@NonNull Activity activity) {
        normalActivity = new WeakReference<>(activity);
    }
    public InJavaScriptLocalObj(@NonNull Activity activity, @NonNull WebView webView) {
        normalActivity = new WeakReference<>(activity);
        mWebview = webView;
    }

    private String scene_from;
    public InJavaScriptLocalObj(@NonNull Activity activity, @NonNull WebView webView,String scene_from) {
        normalActivity = new WeakReference<>(activity);
        mWebview = webView;
        this.scene_from = scene_from;
    }

    /** 将是否需要在javascript加载完成后设置监听 */
    public boolean hasResumePauseListener = false;

    /**
     * Answers with a JSON string of account and client fields for a logged-in user, the plain
     * string "user_not_login" when nobody is logged in, and "error" if building the JSON throws,
     * so the page must check for both sentinels before parsing.
     */
    @JavascriptInterface
    public String getClientInfo(){
        String result = "error";
        try {
            if(AccountUtils.instance().isUserLogin()) {
                JSONObject resultJSON = new JSONObject();
                // The "" + prefix turns the phone value into a string, so the page always receives
                // a JSON string for this key.
                resultJSON.put("phone_num", ""+AccountUtils.instance().getUserPhone());
                resultJSON.put("nick_name", AccountUtils.instance().getNickName());
                resultJSON.put("user_id", AccountUtils.instance().getUserId());
                resultJSON.put("device_id", GlobalConfig.instance().getDeviceID());
                resultJSON.put("yid", AccountUtils.instance().getYID());
                // Both flags are constant true and tell the page that statistics and reward-video
                // calls can be made on this client.
                resultJSON.put("support_statistics", true);
                resultJSON.put("support_video_reward", true);
                resultJSON.put("channel_name", GlobalConfig.instance().getChannelName());
                resultJSON.put("client_version", GlobalConfig.instance().getClientVersion());
                resultJSON.put("package_name", GlobalConfig.instance().getPackageName());
                LogOut.debug(TAG,"getClientInfo  result="+resultJSON.toString());
                result = resultJSON.toString();
            }else{
                result = "user_not_login";
            }
        }catch (Exception e){
        }
        return result;
    }
    /**
     * Removes the dots from the version name and parses the remaining digits as one integer:
     * "1.2.3" becomes "123" and then 123. Any text that does not parse, such as a letter suffix or
     * an empty version, leaves the result at -1.
     */
    @JavascriptInterface
    public int getClientVersion() {
        int result = -1;
        try {
            String[] tempArray = GlobalConfig.instance().getClientVersion().split("[.]");
            String resultStr = "";
            for (int index = 0; index<tempArray.length; index++) {
                resultStr+=tempArray[index];
            }
            result = Integer.valueOf(resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**该方法已经废除*/
    @JavascriptInterface
    public void startMQ(String userInfo, String reason) {
        if (normalActivity == null)
            return;

    }
    /**该方法已经废除*/
    @JavascriptInterface
    public void startMQ(String extra) {
        if (normalActivity == null)
            return;

    }


    /**
     * Parses a "yyyy-MM-dd" birth date and counts whole years up to now; a date in the future or
     * text that fails to parse gives 0.
     */
    private static int getAgeByBirth(String birth) {
        int age = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date birthdayDate = simpleDateFormat.parse(birth);

            Calendar now = Calendar.getInstance();
            now.setTime(new Date());// 当前时间

            Calendar birthday = Calendar.getInstance();
            birthday.setTime(birthdayDate);

            if (birthday.after(now)) {//如果传入的时间，在当前时间的后面，返回0岁
                age = 0;
            } else {
                // The year difference is counted first and then lowered by one if this year's
                // birthday is still ahead, e.g. a gap of 24 years with today at day-of-year 61 and
                // the birthday at day-of-year 167 gives 23.
                age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                // 今年生日还没到，减去一岁
                if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                    age -= 1;
                }
            }
        } catch (Exception e) {//异常时返回0
            age = 0;
        }
        return age;
    }


    /**启动微信公众号；
     * 该方法已经废除*/
    @Deprecated
    @JavascriptInterface
    public void launchWeixinGZH(String label) {


        // The label goes onto the clipboard before the other app opens, so the user can paste it
        // there.
        ClipboardManager cmb = (ClipboardManager) ContextUtils.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(label); //复制到剪贴板

        Intent intent = new Intent();
        // Targets the launcher activity of package com.tencent.mm directly; if the package is
        // absent, startActivity throws ActivityNotFoundException, which the catch below only
        // prints.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the start is made from the application context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        try {
            ContextUtils.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**跳转分享Activity*/
    @JavascriptInterface
    public void gotoShareActivity() {
        if (normalActivity == null)
            return;

        final Activity activity;
        activity = normalActivity.get();
        if (activity != null) {
            // Bridge methods run off the UI thread, so the activity start is posted onto it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The target URL comes from account state, not from the page.
                    X5WebViewActivity.startWebViewActivity(activity, AccountUtils.instance().getShareWebUrl());
                }
            });
        }
    }
    /**跳转某一个页面*/
    @JavascriptInterface
    public void goToPage(final String payload) {
        // Expects a payload such as {"page":"x5_webview","url":"..."} and dispatches on the page
        // name on the UI thread; an empty payload or an unknown page name does nothing.
        LogOut.debug("goToPage json=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            try {
                final JSONObject jsonObject = new JSONObject(payload);
                final String page = jsonObject.optString("page");
                // optBoolean defaults to false, so the login prompt appears only when the payload
                // asks for it.
                final boolean needLogin = jsonObject.optBoolean("need_login");

                final Activity activity = normalActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For wallet_balance only a logged-out user sees anything, and only as
                            // a login prompt when need_login is true; a logged-in user gets no
                            // action here.
                            if ("wallet_balance".equals(page)) {
                                //钱包
                                if (!AccountUtils.instance().isUserLogin()) {
                                    if (needLogin) {
                                        LoginDialogHelper.showLoginGuideDialog(activity);
                                    }
                                }
                            }  else if ("with_draw_page".equals(page)) {
                                //提现
                                if (!AccountUtils.instance().isUserLogin()) {
                                    if (needLogin) {
                                        LoginDialogHelper.showLoginGuideDialog(activity);
                                    }
                                } else {
                                    // A logged-in user goes straight to the withdraw screen;
                                    // need_login matters only when logged out.
                                    Intent intent = new Intent(activity, WithDrawActivity.class);
                                    activity.startActivity(intent);

                                }
                            } else if ("go_login".equals(page)) {
                                // Defaults to true, so go_login closes the hosting page unless the
                                // payload sends false.
                                boolean close_current_page = jsonObject.optBoolean("close_current_page", true);
                                LoginDialogHelper.showLoginGuideDialog(activity);
                                if (close_current_page) {
                                    // closePage finishes the host activity right after the login
                                    // dialog is requested.
                                    closePage();
                                }
                            } else if ("x5_webview".equals(page)) {
                                final String url = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    // The callback adds a delayTime extra of 400 to the intent
                                    // before the new web view activity starts; an empty url skips
                                    // the start.
                                    X5WebViewActivity.startWebViewActivity(activity, url, new X5WebViewActivity.StartPreCall() {
                                        @Override
                                        public void callIntent(Intent intent) {
                                            if (intent != null) {
                                                intent.putExtra("delayTime", 400);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Malformed JSON ends here and is only printed.
                e.printStackTrace();
            }

        }
    }


    /**跳转微信分享*/
    @JavascriptInterface
    public void appShare(String payload) {
        // The payload is only checked for being non-empty; the shared text itself is read from the
        // first clipboard item, so the page is expected to place it there first, for example with
        // copyDataToClipboard.
        LogOut.debug("appShare json=" + payload);
        if (!TextUtils.isEmpty(payload)) {
            try {
                // Uses the activity tracked by ActivityManagerUtils, not the weakly held one, both
                // for the install check and for starting the share.
                if (PlatformUtils.isInstallApp(ActivityManagerUtils.getInstance().getCurrentActivity(), "com.tencent.mm")) { //若微信已经安装
                    ClipboardManager cm = (ClipboardManager) ActivityManagerUtils.getInstance().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    //获取剪贴板的第一条内容
                    ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
                    // If the clipboard holds no clip, the resulting exception is caught below and
                    // nothing is shared.
                    String content = item.getText().toString();
                    Intent intent = new Intent();
                    // Sends the text as ACTION_SEND text/plain to a named share activity of
                    // package com.tencent.mm.
                    ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(cop);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityManagerUtils.getInstance().getCurrentActivity().startActivity(intent);
                } else {
                    // Shown when package com.tencent.mm is not installed.
                    Toast.makeText(BaseApplication.getContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**显示微信分享*/
    @JavascriptInterface
    public void showShare(String shareData) {
        // Expects curl1, des, title and pic in the payload; the share button is shown only when
        // all of them are non-empty, otherwise a toast is shown.
        LogOut.debug("x5WebView", "shareData = " + shareData);
        try {
            JSONObject jsonObject = new JSONObject(shareData);
            final String curl1 = jsonObject.optString("curl1");
            final String des = jsonObject.optString("des");
            final String title = jsonObject.optString("title");
            final String pic = jsonObject.optString("pic");

            if (StringUtil.isNotEmpty(curl1) && StringUtil.isNotEmpty(title) && StringUtil.isNotEmpty(des)
                    && StringUtil.isNotEmpty(title) && StringUtil.isNotEmpty(pic)) {

                final Activity activity = normalActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an X5WebViewActivity host has the share button; any other host
                            // ignores the call.
                            if (activity instanceof X5WebViewActivity) {
                                ((X5WebViewActivity) activity).showShareBtn(curl1, des, title, pic);
                            }

                        }
                    });
                }
            } else {
                Toast.makeText(ContextUtils.getApplicationContext(), "分享数据获得异常", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**退出登录*/
    @JavascriptInterface
    public void logout() {
        AccountUtils.instance().logout(true);
    }

    /**获得金币*/
    @JavascriptInterface
    public long getUserCoin() {
        LogOut.debug("getUserCoin", AccountUtils.instance().getGold_coin_balance() + "");
        return AccountUtils.instance().getGold_coin_balance();
    }

    /**更新用户信息*/
    @JavascriptInterface
    public void updateAccount() {
        AccountUtils.instance().updateUserInfo();
    }

    /**关闭当前界面*/
    @JavascriptInterface
    public void closePage() {
        // Called from page script and also internally by goToPage and backPage; it does nothing
        // once the activity has been collected.
        if (normalActivity == null)
            return;

        final Activity activity;
        activity = normalActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sent as the "from" extra so HomeActivity can tell that the jump came from a web page.
     */
    public static final String JUMP_HOME_FROM_X5 = "jump_home_from_x5";

    /**跳转首页tab*/
    @JavascriptInterface
    public void jumpToHomeTab() {
        LogOut.debug("jumpToHomeTab", "----js——call");

        final Activity activity = normalActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts the home screen and then finishes this activity, so pressing back on
                    // home does not return to the web page.
                    Intent intent=new Intent(activity,HomeActivity.class);
                    intent.putExtra("from", JUMP_HOME_FROM_X5);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

    /**返回上一级*/
    @JavascriptInterface
    public void backPage() {
        // Steps back in the web view's history first and closes the activity only when there is no
        // history left; with no web view held, nothing happens.
        LogOut.debug("backPage");
        if (normalActivity == null) {
            LogOut.debug("backPage normalActivity null");
            return;
        }
        final Activity activity = normalActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebview != null) {
                        if (mWebview.canGoBack()) {
                            mWebview.goBack();
                        } else {
                            closePage();
                        }
                    }

                }
            });
        }
    }

    /**可以返回上一级*/
    @JavascriptInterface
    public boolean canBack() {
        if(mWebview != null) {
            // The bridge's thread asks the main thread, the web view's own, and waits for the answer.
            FutureTask<Boolean> canGoBack = new FutureTask<>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mWebview.canGoBack();
                }
            });
            // The task runs on the main looper, where the web view's history is read.
            new Handler(Looper.getMainLooper()).post(canGoBack);
            try {
                // get() blocks the bridge thread until the main thread has run the task; if
                // waiting is interrupted or the task throws, the method falls through and answers
                // false.
                return canGoBack.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    @JavascriptInterface
    public void openRewardVideoAd(final String positionID, int track, String posId) {
        if (normalActivity == null)
            return;

    }
    @JavascriptInterface
    public void openRewardVideoAd1(final String extra) {
        if (normalActivity == null)
            return;
    }
    @JavascriptInterface
    public void openRewardVideoAd2(final String posId) {
        if (normalActivity == null)
            return;

    }

    /**是否将需要在javascript加载完成后进行activity的onResume，onPause监听*/
    @JavascriptInterface
    public void setResumePauseListener(int needListeners) {
        // Any non-zero value turns listening on and 0 turns it off; the result is left in the
        // public field hasResumePauseListener.
        LogOut.debug(TAG, "setResumePauseListener listener=" + needListeners);
        this.hasResumePauseListener = needListeners != 0;
    }

    /**build js*/
    public static String buildTryCatchJS(String js) {
        // Wraps the script as a javascript: URL inside try/catch so a script error is sent to
        // console.warn, e.g. "a()" becomes "javascript:try{a()}catch(e){console.warn(e)}".
        LogOut.debug(TAG, "buildTryCatchInjectJS js=" + js);
        return "javascript:try{" + js + "}catch(e){console.warn(e)}";
    }

    /**WebView处理JS*/
    private void webViewLoadJs(final String js) {
        // Runs the wrapped script on the UI thread, where web view calls must be made; does
        // nothing when the activity is gone or no web view is held.
        LogOut.debug(TAG, "webviewLoadJs js=" + js);
        if (normalActivity == null)
            return;

        final Activity activity;
        activity = normalActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebview != null) {
                        // 安卓4.4以上，使用evaluateJavascript获取返回值
                        final String tryJS = buildTryCatchJS(js);
                        LogOut.debug(TAG, "webviewLoadJs tryJs js=" + js);
                        // From KITKAT on, evaluateJavascript is used and its return value is only
                        // logged; on older versions loadUrl runs the same javascript: string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWebview.evaluateJavascript(tryJS, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    LogOut.debug(TAG, "webviewLoadJs responseJson =" + s);
                                }
                            });
                        } else {
                            mWebview.loadUrl(tryJS);
                        }
                    }

                }
            });
        }
    }

    /**
     * Request codes for startActivityForResult; the host's onActivityResult has to match them to
     * handle the picked image.
     */
    public static final int IMAGE_CAPTURE = 100;
    public static final int IMAGE_LOCATION = 101;
    public static final int IMAGE_CROP = 102;
    /**
     * Upload target taken from the url key of the getImageFileToJs payload.
     */
    public String imgSendUrl;
    public String imgPath;
    /**
     * True when the payload's needCrop is non-zero.
     */
    public boolean isNeedCrop = false;
    public String mCapturePath;
    /**
     * Set by setInterceptorBack and left for the host to read when back is pressed.
     */
    public boolean isInterceptorBack = false;


    /**
     * 数据统计
     */
    @JavascriptInterface
    public void statistics(String payload) {

        // Expects {"event_name":..., "param":{...}} and forwards the event with every param value
        // turned into a string; a missing param sends an empty map and a missing event_name sends
        // an empty name.
        LogOut.debug(TAG, "statistics json=" + payload);
        try {
            final JSONObject jsonObject = new JSONObject(payload);
            final String eventName = jsonObject.optString("event_name");
            jsonObject.optBoolean("need_td_upload");
            final JSONObject param = jsonObject.optJSONObject("param");

            HashMap<String, String> resultMaps = new HashMap<>();
            if (param != null) {
                Iterator<String> iterator = param.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString turns numbers and booleans into their text, e.g. 3 becomes "3", so
                    // the tracker only ever receives string values.
                    String value = param.getString(key);
                    resultMaps.put(key, value);
                }
            }
            MultiProcessBoxTracker.onEvent(eventName, resultMaps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**show toast*/
    @JavascriptInterface
    public void showToast(final String toast, final boolean isLong){
        // Posted to the UI thread; if the activity is gone, the exception from the null reference
        // is swallowed and no toast is shown.
        try{
            normalActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the previous toast makes rapid calls replace each other instead
                    // of stacking up.
                    if(InJavaScriptLocalObj.this.toast != null){
                        InJavaScriptLocalObj.this.toast.cancel();
                    }
                    InJavaScriptLocalObj.this.toast = Toast.makeText(normalActivity.get(), toast, isLong? Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
                    InJavaScriptLocalObj.this.toast.show();
                }
            });
        }catch(Exception e){
        }

    }
    /**复制数据到粘贴板*/
    @JavascriptInterface
    public void copyDataToClipboard(String data){
        // Replaces the current primary clip with a plain-text clip labelled "text"; any failure is
        // ignored silently.
        if(ContextUtils.getApplicationContext() != null){
            try{
                LogOut.debug(TAG, "copyDataToClipboard:" + data);
                final ClipboardManager cm = (ClipboardManager) ContextUtils.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                //创建一个新的文本clip对象
                ClipData mClipData = ClipData.newPlainText("text", data);
                //把clip对象放在剪贴板中
                cm.setPrimaryClip(mClipData);

            }catch(Exception e){

            }
        }
    }

    /**设置返回按钮是否可见*/
    @JavascriptInterface
    public void setBackVisible(final boolean visible) {
        // Forwards the visibility flag on the UI thread to the JsWebViewCall; it is ignored until
        // setJsWebViewCall has been called.
        if (normalActivity == null)
            return;

        final Activity activity;
        activity = normalActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJsWebViewCall != null) {
                        mJsWebViewCall.setTitleImageVisible(visible);
                    }
                }
            });
        }
    }

    /**获取图片文件进行上送*/
    @JavascriptInterface
    public void getImageFileToJs(String payload) {
        // Expects {"needCrop":0|1,"url":...}, stores both in public fields for the host, then
        // shows a dialog offering camera or gallery; the picked image comes back through the
        // host's onActivityResult.
        LogOut.debug("getImageFileToJs", payload);
        if (normalActivity == null)
            return;

        try {
            final JSONObject object = new JSONObject(payload);

            final int needCrop = object.optInt("needCrop", 0);
            imgSendUrl = object.optString("url");

            isNeedCrop = needCrop != 0;

            final Activity activity = normalActivity.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
                    dialog.setContentView(R.layout.item_popupwindows);
                    TextView bt1 = dialog.findViewById(R.id.item_popupwindows_camera);
                    TextView bt2 = dialog.findViewById(R.id.item_popupwindows_Photo);

                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The camera option only requests the CAMERA permission with request
                            // code 1 and closes the dialog; no capture is started in this tap.
                            int requestCode = 1;
                            MPermission.with(activity)
                                    .addRequestCode(requestCode)
                                    .permissions(android.Manifest.permission.CAMERA)
                                    .request();

                            dialog.dismiss();
                        }

                    });
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without storage write permission, the gallery option asks for write
                            // and read permission with code 101 and does not open the picker in
                            // this tap; that 101 reaches onRequestPermissionsResult and is
                            // separate from IMAGE_LOCATION in onActivityResult.
                            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        101);
                            } else {
                                // Below KITKAT ACTION_GET_CONTENT is used; from KITKAT on
                                // ACTION_PICK on external images is used; both go through a
                                // chooser with IMAGE_LOCATION.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//兼容低版本
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType("image/*");
                                    activity.startActivityForResult(Intent.createChooser(intent, "选择图片"),
                                            IMAGE_LOCATION);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("image/*");//相片类型
                                    activity.startActivityForResult(Intent.createChooser(intent, "选择图片"),
                                            IMAGE_LOCATION);
                                }
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendFileToJs(File mImgFile) {
    }


    /**是否拦截后退回调*/
    @JavascriptInterface
    public void setInterceptorBack(boolean isBack) {
        LogOut.debug(TAG, "setInterceptorBack listener=" + isBack);
        // Left in the public field isInterceptorBack for the host's back handling.
        isInterceptorBack = isBack;
    }

    /**是否显示返回弹框*/
    public boolean isShowBackDialog = false;
    public String title,msg;

    /**是否显示返回弹框*/
    @JavascriptInterface
    public void setShowBackDialog(String ref){
        // Expects {"isShow":..,"title":..,"msg":..}; missing keys give false and empty strings,
        // while malformed JSON leaves the previous values unchanged.
        try {
            JSONObject json = new JSONObject(ref);
            isShowBackDialog = json.optBoolean("isShow",false);
            title = json.optString("title","");
            msg = json.optString("msg","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 零钱提现信息
     */
    @JavascriptInterface
    public String getCashExchangeInfo() {
        // Returns the account singleton's field as it is.
        LogOut.debug(TAG, "getCashExchangeInfo");
        return AccountUtils.instance().cash_exchange_info;
    }


    @JavascriptInterface
    public void showRewardDialog(String jsonData){
        // Expects desc, button_desc, invitecode_cash and time (default 3) and shows a dialog on
        // the activity tracked by ActivityManagerUtils; a missing invitecode_cash gives 0, and any
        // failure is swallowed without a dialog.
        try {
            JSONObject jsonRef = new JSONObject(jsonData);
            String desc = jsonRef.optString("desc");
            String buttonDesc = jsonRef.optString("button_desc");

            final int amount = jsonRef.optInt("invitecode_cash");
            int time = jsonRef.optInt("time",3);

            // The amount is placed into the dialog title, e.g. 5 gives "恭喜获得5元现金红包".
            com.lannevel.box.dialog.DialogHelper.showSignDialog(ActivityManagerUtils.getInstance().getCurrentActivity(), desc, "恭喜获得" + amount + "元现金红包",time, buttonDesc,
                    new DialogHelper.DialogWatchVideoClickListener(){
                        @Override
                        public void onBtnClick() {
                            AdRequestParams adRequestParams = new AdRequestParams();
                            adRequestParams.setYid(AccountUtils.instance().getYID());
                            adRequestParams.setIsPlugin("0");
                            adRequestParams.setSlotId(AdManager.getInviteADSlotIDByAppId());
                            adRequestParams.setActivity(ActivityManagerUtils.getInstance().getCurrentActivity());

                            // The button starts a reward ad for the invite slot; the reward is
                            // recorded only from onComplete, so an ad that never completes adds
                            // nothing.
                            AdTool.getAdTool().getAdManager().getRewardWrapper().needPermissions(false).showRewardAd(adRequestParams, new SimpleRewardListener(){
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    AccountUtils.instance().addAdReward("task_invite_ad");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**showBackDialog*/
    @JavascriptInterface
    public void showBackDialog(final String ref) {
        // Expects {"title","msg","determine","cancel"} and shows a confirm dialog on the UI
        // thread; each button closes it and calls window.isClickDetermine with the string 'true'
        // or 'false', so the page must define that function, or the error only reaches
        // console.warn.
        if (normalActivity == null)
            return;

        final Activity activity;
        activity = normalActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(ref);
                         String title = json.optString("title","");
                         String msg = json.optString("msg","");
                         String btn_determine = json.optString("determine");
                         String btn_cancel = json.optString("cancel");
                        final Dialog dialog = new Dialog(normalActivity.get(), R.style.BaseDialog);
                        dialog.setContentView(R.layout.dialog_new_game);
                        TextView tv_title = dialog.findViewById(R.id.tv_title);
                        // Title and cancel text are parsed as HTML, while msg and the confirm text
                        // are set as plain text.
                        tv_title.setText(Html.fromHtml(title));
                        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
                        tv_msg.setText(msg);
                        TextView btn_close = dialog.findViewById(R.id.btn_close);//取消
                        btn_close.setText(Html.fromHtml(btn_cancel));
                        btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                webViewLoadJs("window.isClickDetermine('false');");
                            }
                        });
                        Button btn_ok = dialog.findViewById(R.id.btn_ok);
                        btn_ok.setText(btn_determine);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                webViewLoadJs("window.isClickDetermine('true');");

                            }
                        });
                        dialog.show();
                    } catch (JSONException e) {
                        // Malformed JSON shows no dialog and sends nothing back to the page.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setJsWebViewCall(JsWebViewCall jsWebViewCall) {
        this.mJsWebViewCall = jsWebViewCall;
    }

    /** 是否需要在信息发生变化时，通知webview */
    public boolean needNotifyWebViewForUserInfoChange = false;

    /**注册监听用户信息改变*/
    @JavascriptInterface
    public void registerUserInfoListener() {
        // The flag is set even when no JsWebViewCall is attached yet, so the host can still read
        // it later.
        LogOut.debug(TAG, "registerUserInfoListener");
        this.needNotifyWebViewForUserInfoChange = true;
        if (mJsWebViewCall != null) {
            mJsWebViewCall.registerUserInfoListener();
        }
    }

    /**清除监听用户信息改变*/
    @JavascriptInterface
    public void unRegisterUserInfoListener() {
        LogOut.debug(TAG, "registerUserInfoListener");
        this.needNotifyWebViewForUserInfoChange = false;
        // Mirrors registerUserInfoListener: clears the flag and forwards to the JsWebViewCall when
        // one is set.
        if (mJsWebViewCall != null) {
            mJsWebViewCall.unRegisterUserInfoListener();
        }
    }
}
