/*
 * Tests account state in the home screen against the shared server. A new user is logged in before
 * each test: the start's auto login finishes, the user's id is set and user info is fetched. Each
 * test then changes the server's copy of the user and checks the account listeners, balances,
 * title-bar text, coin toasts and the guest login prompt. AccountUtils is a process-wide instance,
 * so listeners and state carry across calls within a test.
 */
package com.lannevel.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.views.TitleView;
import com.melneza.baseutils.SharePreferenceUtil;
import com.video.kd.stub.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest extends ServedTest {
    private HomeActivity home;
    private AppServer.User user;

    @BeforeClass
    public static void configureServer() throws Exception {
        // Sets the server's tourist-pop values once for the class. The login-prompt test depends
        // on them: 10000 coins and a pop time of 1.
        server.touristsPopGold = 10000;
        server.touristsPopTime = 1;
    }

    @Before
    public void logIn() {
        // Marks this as not the first login before the home screen is created, since that screen
        // reads the flag when it starts.
        SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
        // Pauses Robolectric's choreographer so frame callbacks do not run during the tests.
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the start's auto login of the kept (here: no) account has answered
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
        // A new user on the server. The reward test's coin check shows it starts with no coins.
        user = server.newUser(true);
        AccountUtils.instance().setYID(user.yid);
        boolean[] loaded = new boolean[1];
        AccountUtils.instance().updateUserInfo(isSuccess -> loaded[0] = isSuccess);
        Await.until(() -> loaded[0]);
        // Lets requests started by the login finish, so their answers cannot change balances or
        // dialogs in the test.
        Await.requestsDone();
    }

    private String titleCoins() {
        return ((TextView) home.findViewById(R.id.coin_tv_et)).getText().toString();
    }

    @Test
    public void userInfoReachesTheListenersAndLogoutClearsIt() {
        List<String> calls = new ArrayList<>();
        AccountUtils.AccountListener listener = new AccountUtils.AccountListener() {
            @Override
            public void accountStateChange() {
                calls.add("state");
            }

            @Override
            public void updateAccountInfo() {
                calls.add("info");
            }
        };
        AccountUtils.instance().addAccountListener(listener);
        // Changes only the server's record. updateUserInfo has to fetch it before the local
        // balances change.
        user.coins = 1234;
        user.cash = 5.5;
        boolean[] loaded = new boolean[1];
        AccountUtils.instance().updateUserInfo(isSuccess -> loaded[0] = isSuccess);
        Await.until(() -> loaded[0]);
        assertTrue(calls.contains("info"));
        assertEquals(1234, AccountUtils.instance().getGold_coin_balance());
        assertEquals(5.5, AccountUtils.instance().getCash_balance(), 0);
        assertEquals(AppServer.GOLD_COIN_RATE, AccountUtils.instance().gold_coin_rate);

        // After logging out, the balance is back to 0 and the saved yid is an empty string.
        AccountUtils.instance().logout(true);
        assertTrue(calls.contains("state"));
        assertFalse(AccountUtils.instance().isUserLogin());
        assertEquals(0, AccountUtils.instance().getGold_coin_balance());
        assertEquals("", SharePreferenceUtil.getString("file_user_account_data", "key_user_account_yid", ""));

        calls.clear();
        AccountUtils.instance().removeAccountListener(listener);
        // With the listener removed, a notification carrying every flag reaches nobody.
        AccountUtils.instance().notifyAccountListener(true, true, true);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void rewardsAddCoinsShowTheCoinToastAndReachTheTitleBar() {
        AccountUtils.instance().addAdReward(AccountUtils.TASK_AD);
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog toast = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得" + AppServer.AD_REWARD_COINS + "金币", ((TextView) toast.findViewById(R.id.tv_reward_gold)).getText().toString());
        // The server's user now holds the ad reward, because it started at zero.
        assertEquals(AppServer.AD_REWARD_COINS, user.coins);

        AccountUtils.instance().addCircleReward();
        // The circle reward is added to the ad reward, and the total then has to reach both the
        // balance and the title bar.
        Await.until(() -> AccountUtils.instance().getGold_coin_balance() == AppServer.AD_REWARD_COINS + AppServer.CIRCLE_REWARD_COINS);
        Await.until(() -> titleCoins().equals("金 币 " + (AppServer.AD_REWARD_COINS + AppServer.CIRCLE_REWARD_COINS)));
        // the coin toast closes itself after its countdown
        Await.until(() -> !toast.isShowing());
    }

    @Test
    public void theTitleBarShowsLargeAmountsInTenThousands() {
        // The title bar divides by ten thousand and shows two decimals: 25000 coins become "2.50万"
        // and 12345 cash becomes "1.23万元". diamondToString(100000000) gives 10000 before its "万".
        user.coins = 25000;
        user.cash = 12345;
        home.accountStateChange();
        Await.until(() -> titleCoins().equals("金 币 2.50万"));
        assertEquals("现 金 1.23万元", ((TextView) home.findViewById(R.id.cash_tv_et)).getText().toString());
        assertEquals(10000, (int) Double.parseDouble(TitleView.diamondToString(100000000f).replace("万", "")));
    }

    @Test
    public void aGuestWhoseCoinsPassThirtyThousandIsAskedToLogIn() throws Exception {
        // The latest dialog so far. Showing no new dialog at 29999 coins means getLatestDialog
        // still returns this one.
        Dialog before = ShadowDialog.getLatestDialog();
        user.coins = 29999;
        AccountUtils.instance().updateUserInfo();
        Await.until(() -> AccountUtils.instance().getGold_coin_balance() == 29999);
        assertSame(before, ShadowDialog.getLatestDialog());

        // the reminder also waits for tourists_pop_time to pass
        Thread.sleep(1100);
        user.coins = 30000;
        AccountUtils.instance().updateUserInfo();
        Await.until(() -> ShadowDialog.getLatestDialog() != before);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Pressing login closes the prompt and opens a dialog that has a WeChat login view.
        prompt.findViewById(R.id.tv_login).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.wechat_login) != null);
    }
}
