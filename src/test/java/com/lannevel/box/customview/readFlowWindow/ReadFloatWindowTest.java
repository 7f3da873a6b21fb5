/*
 * Drives the read float window that HomeActivity adds to the window manager, with the test server
 * behind it. The main looper is moved a second at a time so the window's timers tick, and the
 * reward popup is found as the application's latest PopupWindow. Touches are dispatched straight
 * into the window view. Each test starts from cleared ReadUtils data and a fresh account from
 * newUser(false), whose yid is set only after the start's auto login has run. The Choreographer is
 * paused before the home screen is built, so frames come only as the clock moves.
 */
package com.lannevel.box.customview.readFlowWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lannevel.box.Await;
import com.lannevel.box.R;
import com.lannevel.box.ServedTest;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.income.IncomeActivity;
import com.lannevel.box.utils.floatWoindowUtils.ReadFloatWindowManager;
import com.lannevel.box.utils.floatWoindowUtils.ReadUtils;
import com.melneza.baseutils.SharePreferenceUtil;
import com.video.kd.stub.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadFloatWindowTest extends ServedTest {
    /**
     * The server-side account whose coins the tests read back; a new one is made before every
     * test.
     */
    private AppServer.User user;
    private HomeActivity home;

    @BeforeClass
    public static void configureServer() throws Exception {
        // the circle slot's reward ads come from TT
        server.ads.sources.put(52100L, new HashMap<>(Map.of("tt", 1.0)));
    }

    @Before
    public void openHome() {
        // Clears what ReadUtils keeps, so read progress from an earlier test does not carry into
        // this one.
        ReadUtils.clearData();
        SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
        user = server.newUser(false);
        // The auto login must have finished first, or its answer could replace the yid set on the
        // next line.
        Await.until(() -> AccountUtils.instance().hasExcuAutoLoginMethod);
        AccountUtils.instance().setYID(user.yid);
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // laid out, and its timer has made its first tick
        Await.until(() -> window() != null && window().getWidth() > 0);
    }

    /**
     * Looked up afresh on every call, because addReadView can put a different instance in the
     * window manager; returns null while no ReadFloatWindow has been added.
     */
    private ReadFloatWindow window() {
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof ReadFloatWindow) {
                return (ReadFloatWindow) view;
            }
        }
        return null;
    }

    /** Lets the time pass a second at a time, so that each of the timers' ticks runs. */
    private static void seconds(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * May be null before any popup has shown, and still returns a popup after it is dismissed,
     * which is why callers also check isShowing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Both times are the current uptime, and x and y are passed as the event's own coordinates;
     * the event is recycled once dispatch returns.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at the same point with no move between them, so the touch cannot count as a
     * drag.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void aReadCircleOffersTheRewardPopupWhoseCloseAndVideoReportTheRewards() {
        seconds(31);
        // The failure message prints the read count, the time left and the button text, to show
        // how far the circle got.
        Await.until(() -> popup() != null && popup().isShowing(), () -> "popup " + popup() + " read " + ReadUtils.readCount + " " + ReadUtils.getLeftTime() + " " + ReadUtils.rewardButtonText);
        PopupWindow first = popup();
        View content = first.getContentView();
        // the close shows once the three seconds are up
        assertEquals(View.GONE, content.findViewById(R.id.img_close).getVisibility());
        seconds(4);
        assertEquals(View.VISIBLE, content.findViewById(R.id.img_close).getVisibility());
        content.findViewById(R.id.img_close).performClick();
        // Exact equality holds only if the close was rewarded once, on an account that had no
        // coins before.
        Await.until(() -> user.coins == AppServer.CIRCLE_REWARD_COINS);

        // the next circle offers the popup again; its button plays a video whose end is rewarded too
        seconds(30);
        // Comparing with first tells the new popup apart from the one already dismissed.
        Await.until(() -> popup() != first && popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_rewardButton).performClick();
        // Two circle rewards plus one ad reward: with CIRCLE_REWARD_COINS c and AD_REWARD_COINS a,
        // the total is 2c + a.
        Await.until(() -> user.coins == 2 * AppServer.CIRCLE_REWARD_COINS + AppServer.AD_REWARD_COINS, () -> "coins " + user.coins);
        // A single ad reward request means the end of the video was reported only once.
        assertEquals(1, server.hits("/user/tasks/ad_reward"));
    }

    @Test
    public void aTapAsksALoggedOutUserToLogInAndOpensTheIncomeWhenNoRewardIsOffered() {
        tap();
        // A logged-in user who is offered no reward goes straight to IncomeActivity.
        assertEquals(IncomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // After the yid is switched to "yid_logout", the same tap shows the login dialog,
        // recognised by its wechat_login view, and starts no activity.
        AccountUtils.instance().setYID("yid_logout");
        tap();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.wechat_login));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDragSnapsToTheNearerSideAndTheNextWindowKeepsThePlace() {
        // Kept to compare with the window that addReadView creates later.
        ReadFloatWindow window = window();
        int screenWidth = home.getWindowManager().getDefaultDisplay().getWidth();
        // The move ends 100 pixels below the down point, so the stored y is 100; the up lands near
        // the right edge, so x snaps to screenWidth minus the window's width.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, screenWidth - 60, 105);
        touch(MotionEvent.ACTION_UP, screenWidth - 60, 105);
        // Stored as "x@y" under read_float_postion; for example, a 320-wide screen and a 60-wide
        // window give "260@100".
        String snapped = (screenWidth - window.getWidth()) + "@100";
        Await.until(() -> snapped.equals(SharePreferenceUtil.getString("file_user_data", "read_float_postion", "")),
                () -> SharePreferenceUtil.getString("file_user_data", "read_float_postion", "") + " width " + window.getWidth());

        // Adding the window again builds a new view, which must take its place from the stored
        // position.
        ReadFloatWindowManager.getInstance().addReadView(home, home);
        assertNotSame(window, window());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window().getLayoutParams();
        assertEquals(screenWidth - window.getWidth(), params.x);
        assertEquals(100, params.y);
    }
}
