/*
 * Tests phone login by SMS code through the login guide dialog, against the test server.
 * openPhoneLogin shows the dialog, switches it to its phone form and types the number. typeCode
 * fills the code view's inner EditText. The first test shows a wrong code refused and the server's
 * code accepted, then the new-user reward that follows. The second shows an empty phone refused on
 * the device with no request sent. The third shows the send button's countdown blocking repeat
 * sends, while a freshly opened dialog can send again.
 */
package com.lannevel.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.tuo.customview.VerificationCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends ServedTest {
    /**
     * The send-code endpoint, whose hit count tells whether a code request went out.
     */
    private static final String SEND = "/user/login/sms_validate_code";
    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog openPhoneLogin(String phone) {
        Dialog dialog = LoginDialogHelper.showLoginGuideDialog(activity);
        dialog.findViewById(R.id.phone_login).performClick();
        ((EditText) dialog.findViewById(R.id.account_edit)).setText(phone);
        return dialog;
    }

    private static void typeCode(Dialog dialog, String code) {
        // The code view wraps the EditText that takes the digits, which is its first child.
        VerificationCodeView codeView = dialog.findViewById(R.id.code_validate);
        ((EditText) ((ViewGroup) codeView).getChildAt(0)).setText(code);
    }

    @Test
    public void aPhoneLogsInWithTheCodeTheServerSent() {
        Dialog dialog = openPhoneLogin("13800000001");
        TextView send = dialog.findViewById(R.id.btn_get_validate);
        send.performClick();
        // The button's text changing to its sent form shows that the server answered and the
        // countdown began.
        Await.until(() -> send.getText().toString().startsWith("已发送"));

        // Picks a code that surely differs from the real one. If the server sent "0000", "0001" is
        // typed; otherwise "0000".
        typeCode(dialog, "0000".equals(server.lastSmsCode("13800000001")) ? "0001" : "0000");
        dialog.findViewById(R.id.goto_phone_login).performClick();
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountUtils.instance().isUserLogin());

        typeCode(dialog, server.lastSmsCode("13800000001"));
        dialog.findViewById(R.id.goto_phone_login).performClick();
        // A good code both logs the user in and closes the dialog, so the wait checks both.
        Await.until(() -> AccountUtils.instance().isUserLogin() && !dialog.isShowing());
        assertEquals(server.userByPhone("13800000001").yid, AccountUtils.instance().getYID());
        // a new user gets the new-user red packet, and its cash
        Await.until(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("1元现金红包", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_desc)).getText().toString());
        assertEquals(1.0, server.userByPhone("13800000001").cash, 0);
    }

    @Test
    public void anEmptyPhoneIsRefusedWithoutARequest() {
        Dialog dialog = openPhoneLogin("");
        dialog.findViewById(R.id.btn_get_validate).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.goto_phone_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // No hits prove that both refusals came from the device alone.
        assertEquals(0, server.hits(SEND));
    }

    @Test
    public void aCodeCanBeSentAgainAfterTheDialogClosedDuringTheCountdown() {
        Dialog dialog = openPhoneLogin("13800000002");
        TextView send = dialog.findViewById(R.id.btn_get_validate);
        send.performClick();
        Await.until(() -> send.getText().toString().startsWith("已发送"));
        int sent = server.hits(SEND);
        send.performClick();
        // A press during the countdown sends nothing, so the hit count is unchanged.
        assertEquals(sent, server.hits(SEND));
        dialog.dismiss();
        Await.until(() -> true);

        Dialog again = openPhoneLogin("13800000002");
        again.findViewById(R.id.btn_get_validate).performClick();
        // the code is sent again, and the countdown starts once the server has answered
        Await.until(() -> server.hits(SEND) == sent + 1
                && ((TextView) again.findViewById(R.id.btn_get_validate)).getText().toString().startsWith("已发送"));
    }
}
