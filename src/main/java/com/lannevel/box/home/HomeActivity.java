package com.lannevel.box.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lannevel.box.home.message.MessageEvent;
import com.video.kd.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launcher: shows the home tab pages that the app has, keyed as MessageEvent's CHANGE_TAB_CODE names them.
 */
public class HomeActivity extends AppCompatActivity {
    /** Set by the video pages when the video is taller than the screen allows. */
    public static boolean isVideoHeightBig;

    private final Map<String, Fragment> tabs = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        setCurrentItem();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Shows the earning tab, the first one the app has. */
    public void setCurrentItem() {
        if (!tabs.isEmpty()) {
            showTab(tabs.keySet().iterator().next());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.messageCode == MessageEvent.CHANGE_TAB_CODE) {
            showTab(event.value);
        }
    }

    private void showTab(String key) {
        Fragment tab = tabs.get(key);
        if (tab != null && !tab.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, tab).commitAllowingStateLoss();
        }
    }
}
