/*
 * Registers for tab events, account changes and the user-info broadcast in onCreate, and drops all
 * three in onDestroy. onResume refreshes the account info and starts the reading timer, which
 * onPause stops. Tabs live in an ordered map, so setCurrentItem shows the first key inserted, and
 * a tab event shows whichever page its key names.
 */
package com.lannevel.box.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.LoginDialogHelper;
import com.lannevel.box.account.TravelDialogHelper;
import com.lannevel.box.home.message.MessageEvent;
import com.lannevel.box.home.personal.PersonalTabFragment;
import com.lannevel.box.home.util.AccountInfoUtil;
import com.lannevel.box.home.views.TitleView;
import com.lannevel.box.utils.floatWoindowUtils.ReadFloatWindowManager;
import com.video.kd.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher: the title bar with the user's coins and cash, and the home tab pages that the app has, keyed as
 * MessageEvent's CHANGE_TAB_CODE names them. On the first start it asks the user to log in, and it reminds a guest
 * whose balance grows to log in. While it is in front, the reading reward's float window counts the reading time.
 */
public class HomeActivity extends AppCompatActivity implements AccountUtils.AccountListener {
    /** Set by the video pages when the video is taller than the screen allows. */
    public static boolean isVideoHeightBig;

    /** The key of the personal tab. */
    public static final String KEY_PERSONAL_PAGE = "key_personal_page";

    private final Map<String, Fragment> tabs = new LinkedHashMap<>();
    private TitleView titleView;

    private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the coins and cash in the title bar are redrawn. titleView is set in onCreate
            // before the receiver is registered, so it is never null here.
            titleView.updateCoin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        titleView = findViewById(R.id.home_title);
        // Only the personal tab is put in the map, so a tab event with any other key is ignored.
        tabs.put(KEY_PERSONAL_PAGE, new PersonalTabFragment());
        EventBus.getDefault().register(this);
        AccountUtils.instance().addAccountListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, new IntentFilter("action_refresh_user_info_state"));
        setCurrentItem();
        LoginDialogHelper.ifNeedShowLoginWindow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountInfoUtil.instance().getAccountInfo();
        // the reading window needs the screen's window, which is there once the decor view is attached
        getWindow().getDecorView().post(() -> {
            ReadFloatWindowManager.getInstance().addReadView(this, this);
            ReadFloatWindowManager.getInstance().startTimer(this);
        });
    }

    @Override
    protected void onPause() {
        // The timer stops before super.onPause and restarts in onResume, so reading time is
        // counted only while this screen is in front.
        ReadFloatWindowManager.getInstance().stopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ReadFloatWindowManager.getInstance().removeReadTimeView(hashCode());
        // Each registration made in onCreate is undone here, so the receiver, the account listener
        // and EventBus stop holding this Activity once it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
        AccountUtils.instance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void accountStateChange() {
        AccountInfoUtil.instance().getAccountInfo();
    }

    @Override
    public void updateAccountInfo() {
        AccountInfoUtil.instance().getAccountInfo();
        // A guest, marked by AccountUtils.isTravel, is shown the travel dialog on every account
        // info update.
        if (AccountUtils.isTravel) {
            TravelDialogHelper.showDialog(this);
        }
    }

    /** Shows the earning tab, the first one the app has. */
    public void setCurrentItem() {
        if (!tabs.isEmpty()) {
            showTab(tabs.keySet().iterator().next());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, which the fragment transaction
        // needs; other message codes are ignored.
        if (event.messageCode == MessageEvent.CHANGE_TAB_CODE) {
            showTab(event.value);
        }
    }

    private void showTab(String key) {
        Fragment tab = tabs.get(key);
        // A missing key, or a tab that is already added, does nothing, so repeated events don't
        // replace the page with itself. commitAllowingStateLoss lets a change go through after the
        // state was saved, where commit would throw.
        if (tab != null && !tab.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, tab).commitAllowingStateLoss();
        }
    }
}
