/*
 * Tests how a logged-in guest attaches a phone number through the login guide dialog's SMS flow.
 * Before each test, any account is logged out, a fresh guest is logged in and given 300 coins on
 * the server. bindWithCode walks the dialog from typing the phone, through sending a code, to
 * submitting either the server's real code or a given one. A phone no account holds turns the
 * guest into a normal user in place. A phone an account already holds leads through a check dialog
 * and a confirm dialog to that account, with the guest's coins added to it. A wrong code, or an
 * account that loses its phone before the confirm, leaves the guest as it was.
 */
package com.lannevel.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.video.kd.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuestBindsPhoneTest extends ServedTest {
    private Activity activity;
    private String guestYid;

    @Before
    public void logInAGuest() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountUtils.instance().logout(true);
        AccountUtils.instance().touristsLogin(-1, -1);
        Await.until(() -> AccountUtils.instance().isUserLogin() && AccountUtils.isTravel);
        guestYid = AccountUtils.instance().getYID();
        // These 300 coins are what the merge test expects to see added to the owner's 500.
        server.user(guestYid).coins = 300;
    }

    private void bindWithCode(String phone, String code) {
        Dialog dialog = LoginDialogHelper.showLoginGuideDialog(activity);
        dialog.findViewById(R.id.phone_login).performClick();
        ((EditText) dialog.findViewById(R.id.account_edit)).setText(phone);
        TextView send = dialog.findViewById(R.id.btn_get_validate);
        send.performClick();
        // Waits until the server has recorded a code for this phone, so the real code can be read
        // back when none is given.
        Await.until(() -> server.lastSmsCode(phone) != null);
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.code_validate)).getChildAt(0)).setText(code == null ? server.lastSmsCode(phone) : code);
        dialog.findViewById(R.id.goto_phone_login).performClick();
    }

    @Test
    public void aGuestBindingANewPhoneKeepsTheAccount() {
        bindWithCode("13900000001", null);
        Await.until(() -> !server.user(guestYid).tourist);
        assertEquals("13900000001", server.user(guestYid).phone);
        assertEquals(guestYid, AccountUtils.instance().getYID());
        Await.until(() -> !AccountUtils.isTravel);
    }

    @Test
    public void aGuestWhosePhoneHasAnAccountMovesToItWithTheBalances() {
        AppServer.User owner = server.newUser(false);
        owner.phone = "13900000002";
        owner.coins = 500;
        bindWithCode("13900000002", null);
        // The wait needs both cloud_phone set and a dialog showing, because the check dialog opens
        // only after the server has named the phone's owner.
        Await.until(() -> "13900000002".equals(AccountUtils.instance().cloud_phone) && ShadowDialog.getLatestDialog().isShowing());
        Dialog check = ShadowDialog.getLatestDialog();
        // The check dialog shows the owner's own balance of 500, before any merge.
        assertEquals("500 闪电币", ((TextView) check.findViewById(R.id.tv_user_flash)).getText().toString());
        check.findViewById(R.id.tv_login).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The first tv_login click opened a confirm dialog. This second click, on that dialog,
        // performs the switch.
        confirm.findViewById(R.id.tv_login).performClick();

        // Once the switch is done, the yid becomes the owner's and cloud_user_name is cleared.
        Await.until(() -> owner.yid.equals(AccountUtils.instance().getYID()) && AccountUtils.instance().cloud_user_name == null);
        // 500 + 300 = 800. The guest's account is then gone from the server.
        assertEquals(800, owner.coins);
        assertNull(server.user(guestYid));
        Await.until(() -> AccountUtils.instance().getGold_coin_balance() == 800);
        assertFalse(AccountUtils.isTravel);
    }

    @Test
    public void aRefusedBindOrSwitchIsToldToTheGuest() {
        bindWithCode("13900000003", "000000");
        // the code's own toast may come after the refusal's
        Await.until(() -> ShadowToast.showedToast("验证码错误"));
        assertTrue(server.user(guestYid).tourist);
        // Stops the send-code countdown left by the first try; while that countdown runs, a send
        // press asks for no code, which would leave the next bindWithCode waiting for a code that
        // is never sent.
        LoginDialogHelper.stopTimer();

        AppServer.User owner = server.newUser(false);
        owner.phone = "13900000004";
        bindWithCode("13900000004", null);
        Await.until(() -> "13900000004".equals(AccountUtils.instance().cloud_phone) && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
        // the account gives up its phone before the guest confirms the switch
        owner.phone = "";
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login).performClick();
        Await.until(() -> AccountUtils.instance().cloud_user_name == null);
        // The switch was refused, so the app keeps the guest's yid and guest flag.
        assertEquals(guestYid, AccountUtils.instance().getYID());
        assertTrue(AccountUtils.isTravel);
    }
}
