/*
 * Opens HomeActivity's personal tab for a server account prepared with cash, coins, a WeChat open
 * id and one lucky draw. It checks the balances, the withdrawal denominations, withdrawing,
 * exchanging, the no-network notice and logging out. logIn prepares the account and waits until
 * the app has loaded its info. openTab then builds the home screen with frames paused and waits
 * until the four denominations are both in the adapter and laid out. One test swaps the
 * denomination endpoint's answer and restores the original in a finally block.
 */
package com.lannevel.box.home.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.activity.SettingActivity;
import com.lannevel.box.home.HomeActivity;
import com.melneza.baseutils.SharePreferenceUtil;
import com.video.kd.R;
import com.video.kd.stub.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest extends ServedTest {
    private AppServer.User user;
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        // an answer still on its way from the test before must not land on this test's account
        Await.requestsDone();
        SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
        user = server.newUser(false);
        // These values are what the tab's texts and the withdrawal and exchange results are
        // compared with; the lucky draw has 3 seconds left.
        user.cash = 5.5;
        user.coins = 23000;
        user.wechatOpenId = "open-" + user.id;
        user.luckyDraws.put(new JSONObject().put("lucky_type", 1).put("remain_time", 3).put("level", 2));
        // the start's auto login of the kept (here: no) account has answered
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
        AccountUtils.instance().setYID(user.yid);
        // A one-element array lets the lambda record the result; the test goes on only once the
        // callback has passed true.
        boolean[] loaded = new boolean[1];
        AccountUtils.instance().updateUserInfo(ok -> loaded[0] = ok);
        Await.until(() -> loaded[0]);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private RecyclerView denominations() {
        return home.findViewById(R.id.recyclerview);
    }

    private void openTab() {
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both counts are needed, because the adapter can hold the four items before the
        // RecyclerView has laid out the children that the tests click. The failure message also
        // counts the denomination requests.
        Await.until(() -> denominations().getAdapter().getItemCount() == 4 && denominations().getChildCount() == 4, () -> denominations().getAdapter().getItemCount() + " items " + denominations().getChildCount() + " children, hits " + server.hits("/user/behaviors/extract_cash_denomination_new"));
    }

    @Test
    public void theTabShowsTheBalancesDenominationsAndALuckyDrawThatCountsDown() {
        openTab();
        assertEquals("5.5", text(R.id.tv_money_total));
        assertEquals("23000", text(R.id.tv_coin_income_total));
        // the new user's denomination carries its tag
        View first = denominations().getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tag).getVisibility());
        assertEquals(View.GONE, denominations().getChildAt(1).findViewById(R.id.iv_tag).getVisibility());

        // every refresh of the tab brings the list anew; the count runs once they are all in
        Await.requestsDone();
        RecyclerView lucky = home.findViewById(R.id.rv_cash_info_list);
        assertEquals(1, lucky.getAdapter().getItemCount());
        // The title holds the countdown as 00:00:0 followed by a single seconds digit, so any
        // value from 00:00:00 to 00:00:09 passes.
        assertTrue(((TextView) lucky.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().contains("剩余00:00:0"));
        // a second a tick: it is gone when its three seconds are up
        for (int second = 0; second < 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After four one-second ticks the 3-second draw has expired and is removed from the list.
        assertEquals(0, lucky.getAdapter().getItemCount());
    }

    @Test
    public void aCoveredWithdrawSucceedsAndAnUncoveredOneIsRefusedWithTheServersMessage() {
        openTab();
        // Child 3 is an amount the 5.5 balance does not cover; the refusal's toast is checked
        // right after the click.
        denominations().getChildAt(3).performClick();
        home.findViewById(R.id.action_withdraw).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        denominations().getChildAt(1).performClick();
        home.findViewById(R.id.action_withdraw).performClick();
        // Child 1 costs 1, taking the balance from 5.5 to 4.5.
        Await.until(() -> user.cash == 4.5);
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("提现成功", ((TextView) result.findViewById(R.id.title)).getText().toString());
        // the answer's picture, fetched with the runtime's User-Agent, takes the place of default_bg
        ImageView picture = result.findViewById(R.id.content_img);
        // Polls until pixel (0, 0) of the shown bitmap has the colour of the served picture,
        // 0xFFFF8800 as ARGB.
        Await.until(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFFF8800,
                () -> String.valueOf(picture.getDrawable()));
    }

    @Test
    public void coinsAndInviteCashAreExchangedIntoCash() {
        openTab();
        home.findViewById(R.id.tv_coin_exchange_money_btn).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        // 23000 coins exchange for 2.3, so after confirming, coins are 0 and cash is 5.5 + 2.3 =
        // 7.8.
        assertEquals("当前金币23000，可兑换23000金币为2.3元现金", ((TextView) exchange.findViewById(R.id.content)).getText().toString());
        exchange.findViewById(R.id.right).performClick();
        Await.until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.coins);
        // Compared with a tolerance of 0.001, because the balance is a double.
        assertEquals(7.8, user.cash, 0.001);

        // to the cent: 7.8 + 0.1 is 7.9, not 7.8999999999999995
        user.inviteCash = 0.1;
        // The dialog returned by toExtractGold is used directly, and its right button moves the
        // 0.1 invite cash into the balance.
        com.lannevel.box.dialog.DialogHelper.toExtractGold(home, "邀请收入0.1元").findViewById(R.id.right).performClick();
        Await.until(() -> text(R.id.tv_money_total).equals("7.9"), () -> text(R.id.tv_money_total));
    }

    @Test
    public void withoutNetworkTheTabShowsTheNoticeUntilARefreshFindsIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is removed before the screen is built, so the tab starts with its
        // content hidden, and a refresh while still offline keeps it hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.layout_content).getVisibility());
        home.findViewById(R.id.no_net_refresh).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.layout_content).getVisibility());
        // Reports a connected Wi-Fi network; the next refresh finds it and shows the content
        // straight away.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        home.findViewById(R.id.no_net_refresh).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void theSettingsButtonOpensTheSettingsWhereTheUserLogsOut() {
        openTab();
        home.findViewById(R.id.tv_setting).performClick();
        android.content.Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started Intent, as Android would build it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        assertFalse(AccountUtils.instance().isUserLogin());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aRefreshWithFewerDenominationsOrNoneKeepsTheListAndTheWithdrawButtonRight() throws Exception {
        openTab();
        // The fourth denomination is selected before the list shrinks, so the refresh has to move
        // the selection to an item that still exists.
        denominations().getChildAt(3).performClick();
        String path = "/user/behaviors/extract_cash_denomination_new";
        // The full endpoint is kept so the override can trim its answer and the finally block can
        // restore it for later tests.
        AppServer.Endpoint full = server.endpoint(path);
        // A one-element array, so the number of items kept can change after the handler is
        // installed: first 2, then 0.
        int[] kept = {2};
        server.on(path, r -> {
            JSONObject answer = full.answer(r);
            JSONArray items = answer.getJSONObject("data").getJSONArray("extract_cashs");
            JSONArray fewer = new JSONArray();
            for (int i = 0; i < kept[0]; i++) {
                fewer.put(items.get(i));
            }
            answer.getJSONObject("data").put("extract_cashs", fewer);
            return answer;
        });
        try {
            // The last PersonalTabFragment among the home screen's fragments; requestCashData is
            // called on it directly to refresh with the trimmed answer.
            PersonalTabFragment tab = null;
            for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PersonalTabFragment) {
                    tab = (PersonalTabFragment) fragment;
                }
            }
            tab.requestCashData("");
            Await.until(() -> denominations().getAdapter().getItemCount() == 2 && denominations().getChildCount() == 2);
            // the selection moved to the first denomination, which the balance covers
            home.findViewById(R.id.action_withdraw).performClick();
            // The first denomination costs 0.3, taking the balance from 5.5 to 5.2.
            Await.until(() -> user.cash == 5.2, () -> String.valueOf(user.cash));

            kept[0] = 0;
            tab.requestCashData("");
            // Waits on the laid-out children, so an empty answer must also leave nothing on
            // screen.
            Await.until(() -> denominations().getChildCount() == 0, () -> denominations().getChildCount() + " children");
        } finally {
            // Puts the full answer back even if an assertion failed, since the server is shared by
            // later tests.
            server.on(path, full);
        }
    }
}
