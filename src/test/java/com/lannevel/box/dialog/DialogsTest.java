/*
 * Exercises DialogHelper's dialogs on a bare Activity with the test server behind it. Each test
 * presses a dialog's buttons and then checks the callback, the Intent that was started or the
 * account on the server. Dialogs are found through ShadowDialog, and started screens through the
 * shadow's next started activity. Time is moved with idleFor on the main looper. The events list
 * collects the callbacks' marks, so the order and number of clicks can be compared in one
 * assertion.
 */
package com.lannevel.box.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.WithDrawActivity;
import com.lannevel.box.account.WithDrawProxyActivity;
import com.video.kd.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends ServedTest {
    private Activity activity;
    /**
     * A fresh list for every test, since JUnit makes a new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theSignDialogCountsDownToItsCloseButtonAndItsVideoButtonCallsBack() {
        DialogHelper.showSignDialog(activity, "签到成功", "明天再来", 3, "看视频翻倍", () -> events.add("video"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close starts hidden and is visible once four seconds of clock have passed.
        assertEquals(View.GONE, dialog.findViewById(R.id.img_close).getVisibility());
        // a reward toast counting down at the same time closes on its own count
        Dialog toast = DialogHelper.showAdRewardToastDialog(activity, "看视频奖励", 10);
        // A single idleFor moves both countdowns together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_close).getVisibility());
        assertFalse(toast.isShowing());
        // Clicking the video button both calls back and dismisses the dialog.
        dialog.findViewById(R.id.watch_video).performClick();
        assertEquals(List.of("video"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theWithdrawTypeDialogOpensTheWithdrawScreenWhichWithdraws() {
        AppServer.User user = server.newUser(false);
        // A balance of 3, so a balance of 2 afterwards means exactly 1 was withdrawn.
        user.cash = 3;
        AccountUtils.instance().setYID(user.yid);
        DialogHelper.selectWithDrawType(activity, "personal", 1, "normal", "tips", "", "", "", true, new ArrayList<>(), new ArrayList<>());
        ShadowDialog.getLatestDialog().findViewById(R.id.withdraw_for_alipay).performClick();
        // The type dialog opens WithDrawProxyActivity rather than the withdraw screen itself.
        Intent proxy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithDrawProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // The proxy is built with the Intent it was started with, as Android would pass it, and it
        // starts WithDrawActivity carrying the chosen type.
        Activity proxyScreen = Robolectric.buildActivity(WithDrawProxyActivity.class, proxy).setup().get();
        Intent withdraw = shadowOf(proxyScreen).getNextStartedActivity();
        assertEquals(WithDrawProxyActivity.type_withdraw_to_alipay, withdraw.getStringExtra("type"));
        WithDrawActivity screen = Robolectric.buildActivity(WithDrawActivity.class, withdraw).setup().get();
        ((EditText) screen.findViewById(R.id.withdraw_name)).setText("张三");
        screen.findViewById(R.id.withdraw_submit).performClick();
        // Done only when the server's balance has gone from 3 to 2 and the screen has finished
        // itself.
        Await.until(() -> user.cash == 2 && screen.isFinishing());
    }

    @Test
    public void theTwoButtonAndPermissionDialogsActOnTheirButtons() {
        Dialog twoButtons = DialogHelper.showLeftAndRightBtnDialog(activity, "内容", "说明", "取消", "确定", R.drawable.success, null,
                new DialogHelper.DialogBtnClickListener() {
                    public void clickLeftBtn() {
                        events.add("left");
                    }

                    public void clickRightBtn() {
                        events.add("right");
                    }
                });
        twoButtons.show();
        // Only the right button is clicked, so events must hold just "right".
        twoButtons.findViewById(R.id.btn_right).performClick();
        assertEquals(List.of("right"), events);

        DialogHelper.showPermissionTipsDialog(activity, "需要存储权限").findViewById(R.id.btn_ok).performClick();
        // The permission dialog's OK starts the app's details page in the system settings from the
        // application context, which is why the application's shadow is asked.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(settings.getData().toString().endsWith(activity.getPackageName()));
    }

    @Test
    public void theInfoProtectedDialogsLinksOpenThePagesTheyNameOnTheAppsServer() {
        Dialog dialog = DialogHelper.showInfoProtectedDialog(activity, null);
        TextView text = dialog.findViewById(R.id.dialog_description3);
        Spanned spanned = (Spanned) text.getText();
        Map<String, String> pages = new HashMap<>();
        // Each clickable span is clicked in turn and paired with the text it covers; its "url"
        // extra is read at once, so the next click's Intent is not mixed up with it.
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            link.onClick(text);
            String label = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            pages.put(label, shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("url"));
        }
        // Both links are built on the server's base URL, so the pages follow whichever server the
        // app talks to.
        assertEquals(Map.of("《隐私政策》", server.baseUrl() + "/h5/user_privacy.html",
                "《用户协议》", server.baseUrl() + "/h5/user_agreement.html"), pages);
    }
}
