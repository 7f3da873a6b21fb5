/*
 * Tests WeChat login and binding, binding a phone from BindingPhoneActivity, and the video share
 * sheet. WeChat itself takes no part: weChatAnswers starts a WXEntryActivity and hands it a
 * successful SendAuth.Resp carrying a chosen code. The test server turns that code into the ids
 * the assertions expect, so "wx-alice" yields the open id "open-union-alice" and the union id
 * "union-alice". Before each test, the app's start-up auto login is allowed to finish, so its
 * result cannot overwrite the login state a test sets up. The phone test briefly wraps a server
 * endpoint so that it returns a refusal with no data, and restores it afterwards.
 */
package com.lannevel.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.home.video.ShareClickItem;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.video.kd.stub.AppServer;
import com.video.kd.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatBindAndShareTest extends ServedTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits until the start-up auto login has run, so its result does not race the test's own
        // login.
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
    }

    /** WeChat's answer to the app's authorization request, as WXEntryActivity receives it. */
    private static void weChatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
    }

    @Test
    public void aWeChatAuthorizationLogsTheUserIn() {
        AccountUtils.isTravel = false;
        LoginDialogHelper.showLoginGuideDialog(activity).findViewById(R.id.wechat_login).performClick();
        // The login click records "login_weChat" in WXEntryActivity.from, and the answer that
        // follows is handled as a login, as the next wait shows.
        assertEquals("login_weChat", WXEntryActivity.from);
        weChatAnswers("wx-alice");
        Await.until(() -> AccountUtils.instance().isUserLogin() && "open-union-alice".equals(AccountUtils.instance().getUserWxOpenId()));
        assertEquals("union-alice", server.user(AccountUtils.instance().getYID()).wechatUnionid);

        // a later user's authorization, as the withdraw asks for it, binds WeChat to that user
        AppServer.User bob = server.newUser(false);
        // Only the yid changes here. The next answer binds WeChat to bob instead of logging in
        // another user, and the yid stays bob's.
        AccountUtils.instance().setYID(bob.yid);
        weChatAnswers("wx-bob");
        Await.until(() -> "union-bob".equals(bob.wechatUnionid));
        assertEquals(bob.yid, AccountUtils.instance().getYID());
    }

    @Test
    public void aUserBindsAPhoneWithTheCodeTheServerSent() {
        AppServer.User user = server.newUser(false);
        AccountUtils.instance().setYID(user.yid);
        Activity screen = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
        // BindingPhoneActivity shows its dialog on start, so that dialog is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.account_edit)).setText("13700000001");
        dialog.findViewById(R.id.btn_get_validate).performClick();
        Await.until(() -> server.lastSmsCode("13700000001") != null);
        // a refusal that carries no data is shown, and the dialog stays for another try
        String path = "/user/social_contact/apprentice_binding_phone";
        // The original handler is kept, so the wrapper can build its answer from it and the
        // finally block can put it back.
        AppServer.Endpoint bind = server.endpoint(path);
        server.on(path, r -> {
            JSONObject answer = bind.answer(r);
            // Keeps the refusal's code and message but drops its data.
            answer.remove("data");
            return answer;
        });
        try {
            ((EditText) dialog.findViewById(R.id.code_validate)).setText("000000");
            dialog.findViewById(R.id.btn_binding).performClick();
            Await.until(() -> ShadowToast.showedToast("验证码错误"));
        } finally {
            // Restoring in finally means the later submit reaches the real endpoint, even if the
            // wait above fails.
            server.on(path, bind);
        }
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.code_validate)).setText(server.lastSmsCode("13700000001"));
        dialog.findViewById(R.id.btn_binding).performClick();
        // A successful bind stores the phone on the server and finishes the activity.
        Await.until(() -> "13700000001".equals(user.phone) && screen.isFinishing());
    }

    @Test
    public void theShareSheetCopiesTheVideosLinkAndSharesToWeChat() throws Exception {
        AppServer.User user = server.newUser(false);
        AccountUtils.instance().setYID(user.yid);
        // Builds, through Gson, an entity with only an id and a title, which is enough for the
        // share sheet.
        ShareClickItem.shareClick(new Gson().fromJson("{\"_id\":\"v1\",\"title\":\"好看的视频\"}", SmallVideoEntity.class));
        // The sheet is a PopupWindow, found through the application's shadow once it has been
        // shown.
        Await.until(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.share_to_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL, then the share page, the video id v1 and the
        // user's id field, not its yid.
        assertEquals(server.baseUrl() + "/h5/share.html?from=app&video_id=v1&user_id=" + user.id,
                clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // WeChat is not on this device, so the share reports that it could not start it
        sheet.getContentView().findViewById(R.id.share_to_wx).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调起微信失败"));
    }
}
