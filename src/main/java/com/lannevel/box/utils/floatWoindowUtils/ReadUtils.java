/*
 * Keeps all reading-reward state in static fields guarded by the class lock. The window's timer
 * calls startTimer on each tick, which adds the time since the last tick to readMs. Each full 30
 * s, while circles remain, counts a circle, marks when it finished, arms the popup once and loads
 * the reward texts. stopTimer banks the running time and breaks the tick chain, so paused time is
 * not counted, and clearData resets everything.
 */
package com.lannevel.box.utils.floatWoindowUtils;

import android.os.SystemClock;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.melneza.baseutils.ContextUtils;

/**
 * The reading reward that the float window shows: the reading clock runs while the window's timer ticks, and each
 * full circle of reading, up to a day's circles, offers the reward popup and shows the coins it earns for a while.
 */
public class ReadUtils {
    /** Seconds of reading in one circle, circles a day, coins a circle earns, seconds the coins label shows. */
    static final int CIRCLE_SECONDS = 30;
    static final int CIRCLES_A_DAY = 10;
    static final int CIRCLE_COINS = 10;
    static final int LABEL_SECONDS = 3;

    public static int readCount;
    /**
     * The daily limit for readCount; within this class, only clearData brings readCount back to 0.
     */
    public static int totalCount = CIRCLES_A_DAY;
    public static String rewardButtonText = "";
    private static String rewardTopText = "";
    private static String rewardBottomText = "";
    private static long readMs;
    /**
     * A value of -1 means the clock is stopped: the next tick only starts timing and adds nothing.
     */
    private static long lastTick = -1;
    /**
     * Stays -1 until a circle finishes; getIfNeed measures the label's window from this time.
     */
    private static long circleDoneAt = -1;
    private static boolean needClick;

    /** Counts the reading time since the last tick; called on each tick of the window's timer. */
    public static synchronized void startTimer() {
        long now = SystemClock.elapsedRealtime();
        if (lastTick >= 0) {
            readMs += now - lastTick;
        }
        lastTick = now;
        // At most one circle is counted per tick: with 65 s banked, one tick takes 30 s and leaves
        // 35 s, and the next tick takes another 30 s. Once readCount reaches totalCount, readMs
        // keeps growing and nothing is taken from it.
        if (readMs >= CIRCLE_SECONDS * 1000L && readCount < totalCount) {
            readMs -= CIRCLE_SECONDS * 1000L;
            readCount++;
            circleDoneAt = now;
            needClick = true;
            rewardButtonText = ContextUtils.getApplicationContext().getString(R.string.read_reward_button);
            rewardTopText = ContextUtils.getApplicationContext().getString(R.string.read_reward_top, CIRCLE_COINS);
            rewardBottomText = ContextUtils.getApplicationContext().getString(R.string.read_reward_bottom);
        }
    }

    /** Stops the reading clock, keeping what was read. */
    public static synchronized void stopTimer() {
        if (lastTick >= 0) {
            // Banks the time since the last tick so the partial interval is kept; a second stop
            // adds nothing, because lastTick is then -1.
            readMs += SystemClock.elapsedRealtime() - lastTick;
        }
        lastTick = -1;
    }

    public static long getMaxTime() {
        return CIRCLE_SECONDS;
    }

    /** Seconds read in the current circle. */
    public static synchronized long getLeftTime() {
        // Whole seconds, truncated: 29999 ms reads as 29.
        return readMs / 1000;
    }

    public static int getCoinnum() {
        return CIRCLE_COINS;
    }

    /** Whether the coins label of a just finished circle is still to show. */
    public static synchronized boolean getIfNeed() {
        // True for 3 s after a circle: if it finished at t, this holds until t + 2999 ms.
        return circleDoneAt >= 0 && SystemClock.elapsedRealtime() - circleDoneAt < LABEL_SECONDS * 1000L;
    }

    /** Whether a just finished circle opens the reward popup; true once per circle. */
    public static synchronized boolean isNeedClick() {
        // Read and clear, so only the first caller after a circle sees true.
        boolean click = needClick;
        needClick = false;
        return click;
    }

    public static String getRewardTopText() {
        return rewardTopText;
    }

    public static String getRewardBottomText() {
        return rewardBottomText;
    }

    public static String getRewardButtonText() {
        return rewardButtonText;
    }

    /** 1 while a reward is offered, so the window flashes its video and reward marks. */
    public static int getVideo_flash() {
        // Stays 1 from the first finished circle until clearData empties the button text.
        return rewardButtonText.isEmpty() ? 0 : 1;
    }

    public static int getReward_flash() {
        return getVideo_flash();
    }

    public static String getCommon_balances() {
        return String.valueOf(AccountUtils.instance().getGold_coin_balance());
    }

    /** Forgets the reading progress and reward texts, as on logout. */
    public static synchronized void clearData() {
        readCount = 0;
        totalCount = CIRCLES_A_DAY;
        rewardButtonText = "";
        rewardTopText = "";
        rewardBottomText = "";
        readMs = 0;
        lastTick = -1;
        circleDoneAt = -1;
        needClick = false;
    }
}
