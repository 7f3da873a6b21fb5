/*
 * Walks a guest account through its life in the app, with each step checked both on the test
 * server and in the app's shared AccountUtils state. A home screen starts, and its start-up auto
 * login finds no kept account. Closing the login prompt then makes a guest, whose yid is saved to
 * preferences. A later auto login with that yid succeeds exactly once, even when called twice.
 * After a logout, closing a new prompt makes a different guest. The second test checks that an
 * auto login with a stale yid ends logged out and clears the saved yid. Every outcome is reached
 * over the network, so each check waits with Await.until rather than asserting straight after the
 * call.
 */
package com.lannevel.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.home.HomeActivity;
import com.melneza.baseutils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuestAndAutoLoginTest extends ServedTest {
    @Test
    public void closingTheFirstLoginPromptLogsInAGuestWhoseYidIsKeptAndLogsInAgain() {
        // frames only as the clock moves, so the float window's endless pulse does not spin the looper
        ShadowChoreographer.setPaused(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the start's auto login of the kept (here: no) account has answered
        Await.until(() -> server.hits("/user/login/auto_submit") == 1 && AccountUtils.instance().hasExcuAutoLoginMethod);
        // The prompt is found as the latest dialog, so the wait above must come first. Its close
        // button is what starts the guest login.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.close).performClick();

        Await.until(() -> AccountUtils.instance().isUserLogin() && AccountUtils.instance().accountInfoLoadSuccess);
        String yid = AccountUtils.instance().getYID();
        assertTrue(AccountUtils.isTravel);
        assertTrue(server.user(yid).tourist);
        assertEquals(yid, SharePreferenceUtil.getString("file_user_account_data", "key_user_account_yid", ""));

        // A one-slot array lets the anonymous callback hand back its outcome. It stays null until
        // an answer arrives, becomes "ok" on success, and holds the failure's message otherwise.
        final String[] answer = new String[1];
        AccountUtils.instance().autoLogin(yid, new AccountUtils.OnAutoLoginResponseCallback() {
            @Override
            public void onSucceed(String result) {
                answer[0] = "ok";
            }

            @Override
            public void onFailed(int code, String result) {
                answer[0] = result;
            }
        }, -1, -1);
        // a second call while the first is on its way is dropped
        AccountUtils.instance().autoLogin(yid, null, -1, -1);
        Await.until(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // Two hits are the start-up auto login plus the first explicit call. The dropped second
        // call adds none.
        assertEquals(2, server.hits("/user/login/auto_submit"));
        assertEquals(server.user(yid).name, AccountUtils.instance().getUserName());

        // the guest logs out; closing the next login prompt makes a new guest
        AccountUtils.instance().logout(true);
        // showLoginGuideDialog returns the dialog it shows, so its close button can be clicked
        // without looking the dialog up.
        LoginDialogHelper.showLoginGuideDialog(home).findViewById(R.id.close).performClick();
        Await.until(() -> AccountUtils.instance().isUserLogin());
        assertNotEquals(yid, AccountUtils.instance().getYID());
        assertTrue(server.user(AccountUtils.instance().getYID()).tourist);
    }

    @Test
    public void aStaleYidIsLoggedOutAndForgotten() {
        SharePreferenceUtil.saveString("file_user_account_data", "key_user_account_yid", "gone");
        // The yid is set both in preferences and in memory, so the test can see the saved one
        // cleared once the server refuses it.
        AccountUtils.instance().setYID("gone");
        AccountUtils.instance().autoLogin("gone", null, -1, -1);
        Await.until(() -> !AccountUtils.instance().isUserLogin());
        assertEquals("", SharePreferenceUtil.getString("file_user_account_data", "key_user_account_yid", ""));
    }
}
