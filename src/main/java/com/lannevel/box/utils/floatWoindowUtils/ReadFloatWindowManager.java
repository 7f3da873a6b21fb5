/*
 * Manages one floating reading-progress window per activity, keyed by the activity's hashCode and
 * attached to that activity's window token. addReadView builds and places a window, replacing any
 * earlier one for the same activity, and styles it for a logged-in user or a guest. startTimer
 * runs a one-second CountDownTimer. Each tick calls updateReadTimeViewProgress, which refreshes
 * the progress ring, the reward texts and the coin label from ReadUtils. stopTimer stops the
 * ticking and the ReadUtils timer. removeReadTimeView and removeAllReadTimeView release windows
 * and detach them. Windows can only be detached once windowManager has been set, either by
 * initWindowManager or by addReadView.
 */
package com.lannevel.box.utils.floatWoindowUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.StringUtil;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.customview.readFlowWindow.ReadFloatWindow;
import com.lannevel.box.customview.readFlowWindow.RoundProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 倒计时管理器
 */
public class ReadFloatWindowManager {

    private static final String TAG = "ReadFloatWindowManager";
    /**
     * Marked volatile for the double-checked locking in getInstance, so that other threads never
     * see a half-built instance.
     */
    private static volatile ReadFloatWindowManager instance = null;
    /**
     * Static, so only one timer exists. startTimer cancels the previous timer before it replaces
     * it.
     */
    static CountDownTimer cdt = null;
    private WindowManager windowManager = null;
    /**
     * Keyed by activity.hashCode(), so each activity has at most one window. Only
     * updateReadTimeViewProgress holds the monitor while it reads the map; no other method does.
     */
    private HashMap<Integer,ReadFloatWindow> readTimeHashMap = new HashMap<Integer,ReadFloatWindow>();

    private boolean isShowAnimation=false;

    private ReadFloatWindowManager() {}

    /**
     * Double-checked locking: the outer check skips locking once the instance exists, and the
     * inner check stops two threads from both creating it.
     */
    public static ReadFloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (ReadFloatWindowManager.class) {
                if (instance == null)
                    instance = new ReadFloatWindowManager();
            }
        }
        return instance;
    }

    /**
     * 初始化windows
     */
    public void initWindowManager(Context context) {
        // Only the first context's window service is kept. Later calls are ignored.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void addReadView(final Context cxt, final Activity activity) {
        try{
            if (windowManager == null) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }
            // If a window already exists for this activity, it is detached and unmapped before the
            // new one is added, so a window is never left on screen without a map entry.
            if(readTimeHashMap.containsKey(activity.hashCode())){
                removeReadTimeView(activity.hashCode());
            }
            int screenHeight=0;
            final ReadFloatWindow readTimeView = new ReadFloatWindow(activity);
            if(windowManager!=null){
                screenHeight=windowManager.getDefaultDisplay().getHeight();
                LogOut.debug("wangpenga = " + screenHeight);
            }
            // setParams attaches the view and records it in the map before its child views are
            // looked up below.
            setParams(cxt, activity, readTimeView,screenHeight);

            final ImageView red_open = readTimeView.findViewById(R.id.red_open);

            final ImageView read_redpacket = readTimeView.findViewById(R.id.read_redpacket);
            // A logged-in user gets the small circle image, a hidden red_open and no pulse. The
            // reward texts go to updateTypeVideo with true only when the button text is non-empty;
            // otherwise the texts are blank.
            if (AccountUtils.instance().isUserLogin()) {
                boolean need_click = ReadUtils.isNeedClick();
                String rewardTopText = ReadUtils.getRewardTopText();
                String rewardBottomText = ReadUtils.getRewardBottomText();
                String rewardButtonText = ReadUtils.getRewardButtonText();
                int type =ReadUtils.getVideo_flash();
                int flash = ReadUtils.getReward_flash();
                LogOut.debug("rewardBottomText222", "rewardTopText = " + rewardTopText + "  rewardBottomText = " + rewardBottomText + "  rewardButtonText = " + rewardButtonText);
                read_redpacket.setImageResource(R.drawable.img_small_circle);
                red_open.setVisibility(View.GONE);
                String common_balance=ReadUtils.getCommon_balances();
                if(StringUtil.isNotEmpty(rewardButtonText)){
                    readTimeView.updateTypeVideo(true, rewardButtonText, rewardTopText, rewardBottomText,type,flash,need_click,common_balance);

                }else{
                    readTimeView.updateTypeVideo(false, "", "", "",type,flash,need_click,common_balance);
                }

                if (red_open.getAnimation() != null) {
                    red_open.clearAnimation();
                }
            } else {
                read_redpacket.setImageResource(R.drawable.red_no_login);
                red_open.setVisibility(View.VISIBLE);
                if (red_open.getAnimation() == null) {
                    // The pulse scales from 1.0 to 1.1 around the view's centre over 500 ms.
                    // REVERSE makes it grow and then shrink, and the huge repeat count keeps it
                    // going.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    red_open.setAnimation(scaleAnimation);
                }
            }
            LogOut.debug(TAG, "reade_time addReadTimeView--------------------=" + activity.getComponentName().toString()+"  size="+readTimeHashMap.size()+"   hashcode="+readTimeHashMap.hashCode());
        }catch (Exception e){
            LogOut.debug(TAG,e.getMessage());
        }
    }

    private void setParams(Context cxt, Activity activity, ReadFloatWindow readTimeView,int screenHeight) {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = activity.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // Because the window is not focusable and not touch-modal, key input and touches outside
        // it still reach the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // An attached dialog window needs the activity's window token, so the activity's decor
        // view must already be attached before this runs.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Puts the window at the left edge, the dimension's offset above the screen height. With a
        // height of 1920 and a 300 px offset, y is 1620 from the top under TOP|LEFT gravity. The
        // position then goes through markPosition and is read back from ReadFloatWindow's static
        // fields.
        ReadFloatWindow.markPosition(0, screenHeight - cxt.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_bottom));
        layoutParams.x=ReadFloatWindow.x_pos;
        layoutParams.y=ReadFloatWindow.y_pos;

        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        windowManager.addView(readTimeView, layoutParams);

        // The view receives the same params object that was passed to addView.
        readTimeView.setParams(layoutParams);
        LogOut.debug("activity.hashCode()",activity.hashCode()+"  ");
        // The map entry is added only after addView returns. If addView throws, nothing is
        // recorded.
        readTimeHashMap.put(activity.hashCode(), readTimeView);
    }

    public void startTimer(final Activity activity) {
        if (cdt != null) {
            cdt.cancel();
        }
        // A duration of Integer.MAX_VALUE ms, with 1000 ms between ticks, makes the timer tick
        // every second until it is cancelled. onFinish only logs.
        cdt = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks refresh only the window of the captured activity. If that activity has no
                // mapped window, the tick does nothing.
                updateReadTimeViewProgress(activity);
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "onFinish");
            }
        };
        cdt.start();
    }
    /**
     * Synchronized on the manager, so two ticks never update a window at the same time.
     */
    private synchronized void updateReadTimeViewProgress(final Activity activity){
        LogOut.debug("activity.hashCode()",activity.hashCode()+"  updateReadTimeViewProgress");
        final ReadFloatWindow readTimeView = readTimeHashMap.get(activity.hashCode());
        if(readTimeView!=null){
            // Both ReadUtils times are cast to int for the progress ring.
            int maxProgress = (int) ReadUtils.getMaxTime();
            final int progress = (int)ReadUtils.getLeftTime();
            final int readCount = ReadUtils.readCount;
            final int totalCount = ReadUtils.totalCount;
            final int coin_num = ReadUtils.getCoinnum();
            int show_novice = 0;

            String rewardTopText = ReadUtils.getRewardTopText();
            String rewardBottomText = ReadUtils.getRewardBottomText();
            String rewardButtonText = ReadUtils.getRewardButtonText();
            int type =ReadUtils.getVideo_flash();
            int flash = ReadUtils.getReward_flash();
            boolean need_click = ReadUtils.isNeedClick();
            LogOut.debug("boss3", "" + coin_num);
            boolean ifNeedShowReadReward = ReadUtils.getIfNeed();

            String common_balance = ReadUtils.getCommon_balances();
            if (StringUtil.isNotEmpty(rewardButtonText)) {
                readTimeView.updateTypeVideo(true, rewardButtonText, rewardTopText, rewardBottomText, type, flash, need_click, common_balance);

            } else {
                readTimeView.updateTypeVideo(false, "", "", "", type, flash, need_click, common_balance);
            }
            LogOut.debug(TAG, "reade_time updateReadTimeViewProgress--------------------size=" + readTimeHashMap.size() + "   hashcode=" + readTimeHashMap.hashCode() + "  maxProgress=" + maxProgress + "   progress=" + progress + "  readCount=" + readCount + "   totalCount=" + totalCount);

            final RoundProgressView roundProgressView = readTimeView.findViewById(R.id.roundProgress);
            final ImageView read_redpacket = readTimeView.findViewById(R.id.read_redpacket);
            if (roundProgressView != null) {
                roundProgressView.setMaxProgress(maxProgress);
                roundProgressView.setProgress(progress);
                // ReadUtils.startTimer is called on every tick for which the ring view exists.
                ReadUtils.startTimer();
            }
            final ImageView red_open = readTimeView.findViewById(R.id.red_open);

            // The login styling is applied again on every tick, so a login or logout shows up
            // within about a second.
            if (AccountUtils.instance().isUserLogin()) {
                read_redpacket.setImageResource(R.drawable.img_small_circle);
                red_open.setVisibility(View.GONE);
                if (red_open.getAnimation() != null) {
                    red_open.clearAnimation();
                }
            } else {
                read_redpacket.setImageResource(R.drawable.red_no_login);
                red_open.setVisibility(View.VISIBLE);
                if (red_open.getAnimation() == null) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
                    red_open.setAnimation(scaleAnimation);
                }
            }
            final TextView rewardTV= readTimeView.findViewById(R.id.reward_text);

            LinearLayout layoutTips= readTimeView.findViewById(R.id.layout_tips);
            LogOut.debug("wiasjud", "readCount = " + readCount + "; totalCount = " + totalCount);

            LogOut.debug("closewindow", ifNeedShowReadReward + "   " + show_novice);
            // When the reward should show, the text becomes visible and slides in from 100 px
            // below while fading from 0.5 to full opacity over 500 ms. fillAfter keeps it in its
            // final place. The animation starts only if none is attached, so later ticks do not
            // restart it.
            if (ifNeedShowReadReward) {
                if (rewardTV != null) {
                    rewardTV.setVisibility(View.VISIBLE);
                    if (rewardTV.getAnimation() == null) {
                        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
                        AlphaAnimation alphaAnimation=new AlphaAnimation(0.5f,1.0f);
                        AnimationSet set=new AnimationSet(true);
                        set.addAnimation(alphaAnimation);
                        set.addAnimation(animation);
                        set.setDuration(500);
                        set.setRepeatCount(0);
                        set.setFillAfter(true);
                        rewardTV.setAnimation(set);
                        set.start();
                    }
                }
            } else {
                // isShowAnimation stops a second hide from starting while one is still running. It
                // is cleared when the hide ends or its window is removed.
                if (rewardTV != null && rewardTV.getVisibility() == View.VISIBLE&&!isShowAnimation) {
                    isShowAnimation=true;
                    // The hide slides the text 100 px upward while it fades to 0.5. The end
                    // listener sits on the translate part and sets the text to GONE when the slide
                    // finishes.
                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
                    AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f,0.5f);
                    AnimationSet set=new AnimationSet(true);
                    set.addAnimation(alphaAnimation);
                    set.addAnimation(animation);
                    set.setDuration(500);
                    set.setRepeatCount(0);
                    rewardTV.setAnimation(set);
                    set.start();
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (rewardTV != null) {
                                rewardTV.setVisibility(View.GONE);
                                isShowAnimation=false;
                                //第一次看阅读金币小游戏，出现小手提示动画
                                if(readCount==1) {
                                    layoutTips.setVisibility(View.VISIBLE);
                                    layoutTips.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            layoutTips.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }
            // The label is refreshed on every tick. For example, a coin_num of 30 shows "+30金币".
            if (rewardTV != null) {
                rewardTV.setText("+" + coin_num + "金币");
            }

        }
    }

    /**
     * Stops only the timers. Attached windows stay on screen.
     */
    public void stopTimer() {
        LogOut.debug("FloatWindowDebug FloatWindowManager stopTimer stopTimer");
        if (cdt != null) {
            cdt.cancel();
        }
        ReadUtils.stopTimer();
    }

    /**
     * The window is released and then removed from the window manager at once. The map entry is
     * dropped even when windowManager is null. Exceptions are only printed, so a failure before
     * the remove keeps the entry in the map.
     */
    public void removeReadTimeView(int activityHash) {
        try {
            LogOut.debug("activity.hashCode()", activityHash + "  removeReadTimeView");
            if (readTimeHashMap.containsKey(activityHash)) {
                ReadFloatWindow readTimeView = readTimeHashMap.get(activityHash);
                if (readTimeView != null) {
                    readTimeView.release();
                }
                if (windowManager != null && readTimeView != null) {
                    LogOut.debug("activity.hashCode()", "  removeReadTimeView");
                    windowManager.removeViewImmediate(readTimeView);
                }
                readTimeHashMap.remove(activityHash);
                // a hide cut short by the removal never ends, so the next window may start its own
                isShowAnimation = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeAllReadTimeView(){
        if(readTimeHashMap!=null&&readTimeHashMap.size()>0){
            // iterate over a copy, removeReadTimeView modifies the map
            for(Map.Entry<Integer, ReadFloatWindow> entry:new ArrayList<Map.Entry<Integer, ReadFloatWindow>>(readTimeHashMap.entrySet())){
                removeReadTimeView(entry.getKey());
            }
            readTimeHashMap.clear();
            // Timers are stopped only after every window has been removed.
            stopTimer();
        }
    }
}
