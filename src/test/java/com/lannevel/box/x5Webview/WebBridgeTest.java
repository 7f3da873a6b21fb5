/*
 * Opens the app's web screen on a page from the test server and calls the script bridge it
 * registered directly, as the page's script would. Setup must wait for the auto-login step, then
 * set the user's YID and finish an info update, before the activity is built. Each test checks a
 * visible effect: coin values, a started activity, views, the clipboard, toasts or dialogs. The
 * last test makes its calls from a thread that has no looper.
 */
package com.lannevel.box.x5Webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.WithDrawActivity;
import com.lannevel.box.jsModel.InJavaScriptLocalObj;
import com.melneza.baseutils.SharePreferenceUtil;
import com.video.kd.stub.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A page served on this machine, in the app's web screen, calling the bridge as its script would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends ServedTest {
    private AppServer.User user;
    private X5WebViewActivity page;
    private InJavaScriptLocalObj bridge;

    @Before
    public void openPage() {
        // With is_first_login stored as false, setup waits until AccountUtils marks its auto-login
        // method as run, and only then sets the YID, so that step has finished first.
        SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
        user = server.newUser(false);
        user.coins = 321;
        AccountUtils.instance().setYID(user.yid);
        boolean[] loaded = new boolean[1];
        // The result goes into a one-element array because the lambda can only capture an
        // effectively final local; a failed update leaves it false, so the next wait never passes.
        AccountUtils.instance().updateUserInfo(ok -> loaded[0] = ok);
        Await.until(() -> loaded[0]);
        Intent intent = new Intent().putExtra(X5WebViewActivity.KEY_URL, server.baseUrl() + "/h5/share.html?from=app").putExtra("title", "活动");
        page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "/h5/share.html?from=app", shadowOf(webView).getLastLoadedUrl());
        // The bridge is the object registered on the web view under JS_NAME, so the tests call the
        // same instance a script on the page would reach.
        bridge = (InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface(X5WebViewActivity.JS_NAME);
    }

    @Test
    public void thePageReadsTheUsersInfoAndUpdatesIt() throws Exception {
        JSONObject info = new JSONObject(bridge.getClientInfo());
        assertEquals(user.id, info.getString("user_id"));
        assertEquals(321, bridge.getUserCoin());
        // Only the server's copy changes here; getUserCoin keeps 321 until updateAccount has
        // fetched the new value, which arrives asynchronously, hence the wait.
        user.coins = 500;
        bridge.updateAccount();
        Await.until(() -> bridge.getUserCoin() == 500);
    }

    @Test
    public void thePageNavigatesSharesCopiesAndToasts() throws Exception {
        bridge.goToPage("{\"page\":\"with_draw_page\",\"need_login\":true}");
        // A condition that is already true still goes through Await.until, so work the bridge has
        // posted gets its chance to run before the check.
        Await.until(() -> true);
        assertEquals(WithDrawActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        bridge.showShare("{\"curl1\":\"http://a/b\",\"des\":\"d\",\"title\":\"t\",\"pic\":\"p\"}");
        Await.until(() -> true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_share).getVisibility());

        bridge.copyDataToClipboard("邀请码123");
        Await.until(() -> true);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.showToast("你好", false);
        Await.until(() -> true);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        bridge.setBackVisible(false);
        Await.until(() -> true);
        assertEquals(View.GONE, page.findViewById(R.id.web_back).getVisibility());
    }

    @Test
    public void thePageCanAskForADialogBeforeItIsLeftAndCanClose() {
        // With isShow true, a back press opens this dialog instead of leaving: btn_ok keeps the
        // page open and btn_close finishes it.
        bridge.setShowBackDialog("{\"isShow\":true,\"title\":\"确定离开吗\",\"msg\":\"奖励还没领\"}");
        page.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(page.isFinishing());
        // The first dialog was answered with btn_ok, so this second back press opens a new one,
        // which is fetched again as the latest.
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(page.isFinishing());
    }

    /** As the page's script calls it: on the bridge's own thread, which has no looper. */
    private void fromTheBridgeThread(Runnable call) throws InterruptedException {
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        bridgeThread.join();
        Await.until(() -> true);
    }

    @Test
    public void toastsAndDialogsAskedOnTheBridgesThreadShow() throws Exception {
        // Creating a toast needs a Looper on the calling thread, so this passes only if the bridge
        // hands the toast to the main thread; join plus Await then let it show.
        fromTheBridgeThread(() -> bridge.showToast("来自页面", false));
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());

        fromTheBridgeThread(() -> bridge.showBackDialog("{\"title\":\"确定离开吗\",\"msg\":\"奖励还没领\",\"determine\":\"离开\",\"cancel\":\"留下\"}"));
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        assertEquals("奖励还没领", ((TextView) back.findViewById(R.id.tv_msg)).getText().toString());
        back.findViewById(R.id.btn_ok).performClick();

        fromTheBridgeThread(() -> bridge.getImageFileToJs("{\"url\":\"" + server.baseUrl() + "/upload\"}"));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing() && picker.findViewById(R.id.item_popupwindows_Photo) != null);
    }
}
