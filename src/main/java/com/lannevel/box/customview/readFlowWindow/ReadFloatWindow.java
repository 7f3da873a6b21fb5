/*
 * A draggable floating view that wraps an inflated layout and is moved inside a WindowManager
 * using the layout params the caller supplies through setParams. Touch handling follows the finger
 * while dragging. On release, a short tap is treated as a click; otherwise the view is animated to
 * the left or right screen edge by a runnable that reposts itself every 16 ms. A tap leads to a
 * login prompt, an income screen, or a full-screen popup offering a rewarded video, chosen by
 * login state and by the data pushed in through updateTypeVideo. The position is kept in the
 * static x_pos/y_pos fields and saved as an "x@y" string in shared preferences, which markPosition
 * reads back. anchorToSide and onConfigurationChanged write to mParams without a null check, so
 * setParams must run before a drag ends or the device rotates.
 */
package com.lannevel.box.customview.readFlowWindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.model.AdRequestParams;

import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.SharePreferenceUtil;
import com.melneza.baseutils.StringUtil;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.LoginDialogHelper;
import com.lannevel.box.ad.AdManager;
import com.lannevel.box.ad.SimpleRewardListener;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.home.income.IncomeActivity;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.floatWoindowUtils.ReadUtils;

import java.util.HashMap;

public class ReadFloatWindow extends FrameLayout {

    private static final String TAG = "ReadFloatWindow";
    /**
     * Static, so it is shared by every instance: a popup still open from one instance makes
     * showActionWindow return early on any other.
     */
    private static PopupWindow actionWindow;
    private final Activity mHostContext;
    /**
     * Last known window position, shared by all instances and rewritten on every drag step, anchor
     * frame and rotation; -1 matches the "-1@-1" default that markPosition treats as unset.
     */
    public static int x_pos = -1;
    public static int y_pos = -1;
    private WindowManager windowManager = null;
    /**
     * Raw screen coordinates of the finger, refreshed on DOWN and every MOVE.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Offset of the finger inside the view at DOWN, subtracted while dragging so the view keeps
     * the same grip point instead of jumping its corner under the finger.
     */
    private float xInView;
    private float yInView;

    private WindowManager.LayoutParams mParams = null;
    /**
     * Raw DOWN position, compared with the last raw position on UP to tell a tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * True from the start of anchorToSide until the anchor runnable's final frame; onTouchEvent
     * swallows all touches during that time.
     */
    private boolean isAnchoring = false;
    private View floatView = null;
    /**
     * Set just before the popup is built and cleared only in its dismiss listener, so a second
     * popup cannot open while the first is up.
     */
    private boolean is_showing = false;
    private String rewardButtonText;
    private String rewardTopText;
    private String common_balances;
    private String rewardBottomText;
    private int reward_flash;
    private boolean show_video;
    private int video_flash;
    private LinearLayout layout_tips;
    /**
     * Seconds left before the popup's close button replaces the countdown label; reset to 3 each
     * time the popup opens.
     */
    private int show_time = 3;
    private int type = 1;

    public ReadFloatWindow(Activity activity) {
        super(activity);
        this.mHostContext = activity;
        initView();
    }

    /**
     * Reads the saved "x@y" string, for example "0@300", which gives x_pos 0 and y_pos 300. If
     * either part is -1, as in the "-1@-1" default, both fields fall back to the given defaults. A
     * saved value without "@" or with non-numeric parts makes the split or parseInt throw.
     */
    public static void markPosition(int defaultX, int defaultY) {
        String readFloatPosition = SharePreferenceUtil.getString("file_user_data",
                "read_float_postion", "-1@-1");
        String[] temps = readFloatPosition.split("@");
        int x = Integer.parseInt(temps[0]);
        int y = Integer.parseInt(temps[1]);
        if (x == -1 || y == -1) {
            x_pos = defaultX;
            y_pos = defaultY;
        } else {
            x_pos = x;
            y_pos = y;
        }
    }


    public void release() {

    }

    /**
     * Must run before any touch handling, since it sets windowManager, which the drag, anchor and
     * rotation paths use.
     */
    private void initView() {
        windowManager = (WindowManager) mHostContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(mHostContext);
        // Inflated with a null parent, so the XML root's own layout attributes are not applied;
        // addView then gives it default FrameLayout params.
        floatView = inflater.inflate(mHostContext.getResources().getLayout(R.layout.read_time_window_layout), null);
        layout_tips = floatView.findViewById(R.id.layout_tips);
        RoundProgressView roundProgressView = floatView.findViewById(R.id.roundProgress);
        if (roundProgressView != null) {
            roundProgressView.setOutsideColor(Color.parseColor("#FFE486"));
        }
        addView(floatView);
    }

    public void setParams(WindowManager.LayoutParams mParams) {
        this.mParams = mParams;
    }

    public void setIsShowing(boolean isShowing) {
    }

    public boolean isShowing() {
        return true;
    }

    /**
     * Returns true in every case, so the view receives the whole gesture. While the anchor
     * animation runs, events are consumed and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("devtester", "onTouchEvent  isAnchoring=" + isAnchoring);
        if (!isAnchoring) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY();
                    // Starting the current position at the DOWN point means a tap with no MOVE
                    // events measures zero distance on UP.
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a gesture that stayed within the scaled touch slop on both axes.
                    // For example, with a slop of 16 px and DOWN at (100,200), an UP at (110,205)
                    // is a tap, while an UP at (130,200) counts as a drag and anchors.
                    if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext())
                            .getScaledTouchSlop() &&
                            Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext())
                                    .getScaledTouchSlop()) {
                        // Order matters: login is checked first, then the show_video flag from
                        // updateTypeVideo, and only then is the reward popup offered.
                        if (!AccountUtils.instance().isUserLogin()) {
                            LoginDialogHelper.showLoginGuideDialog(mHostContext);
                            return true;
                        }
                        if (!show_video) {
                            IncomeActivity.enterIncomeActivity(mHostContext);
                            return true;
                        }
                        showActionWindow();
                        return true;
                    }
                    anchorToSide();
                    break;
            }
        }
        return true;
    }

    /**
     * Builds a full-screen, focusable PopupWindow centred on the host activity's decor view. It
     * returns early if a popup is already up or if no button text has been supplied.
     */
    public void showActionWindow() {
        if (is_showing || (actionWindow != null && actionWindow.isShowing())) {
            return;
        }
        // rewardButtonText is set by updateTypeVideo and emptied by clearData on dismiss, so the
        // popup opens at most once per data update.
        if (StringUtil.isEmpty(rewardButtonText)) {
            return;
        }
        is_showing = true;

        LayoutInflater inflater = LayoutInflater.from(mHostContext);
        View view = inflater.inflate(mHostContext.getResources().getLayout(R.layout.dialog_checkin_video_new), null);
        actionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        actionWindow.setOutsideTouchable(true);
        actionWindow.setFocusable(true);
        TextView tv_time = view.findViewById(R.id.tv_time);
        ImageView img_close = view.findViewById(R.id.img_close);
        TextView tv_rewardButton = view.findViewById(R.id.tv_rewardButton);

        TextView tv_rewardTop = view.findViewById(R.id.tv_rewardTop);
        TextView tv_rewardBottom = view.findViewById(R.id.tv_rewardBottom);
        if (!TextUtils.isEmpty(ReadUtils.rewardButtonText)) {
            tv_rewardButton.setText(rewardButtonText);
        }
        tv_rewardTop.setText(Html.fromHtml(rewardTopText));
        tv_rewardBottom.setText(Html.fromHtml(rewardBottomText));

        HashMap<String, String> params = new HashMap<>();
        MultiProcessBoxTracker.onEvent("show_read_reward_video", params);
        // The label starts at 3 followed by a unit suffix, matching the first countdown tick.
        tv_time.setText(String.format("%d秒", 3));
        show_time = 3;
        // Integer.MAX_VALUE ms with a 1 s interval means the timer keeps ticking until the dismiss
        // listener cancels it. The first tick fires on start and shows 3; the ticks then show 2, 1
        // and 0. At 0 the label is hidden and the close button shown, about 3 s after opening.
        // After that, show_time keeps decreasing below zero while the label stays hidden.
        final CountDownTimer cdt = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_time.setText(String.format("%d秒", show_time));
                if (show_time == 0) {
                    tv_time.setVisibility(GONE);
                    img_close.setVisibility(VISIBLE);
                }
                show_time--;
            }

            public void onFinish() {
            }
        };
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener, which clears the data and stops the timer.
                actionWindow.dismiss();
                HashMap<String, String> params = new HashMap<>();
                MultiProcessBoxTracker.onEvent("close_read_reward_video", params);
            }
        });

        cdt.start();
        tv_rewardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type += 1;
                HashMap<String, String> params = new HashMap<>();
                MultiProcessBoxTracker.onEvent("click_read_reward_video", params);
                // Dismissing before starting the ad makes the dismiss listener clear the popup
                // state before the ad request is made.
                actionWindow.dismiss();
                gotoRewardVideo();
            }
        });

        // Runs on every way the popup closes, including the close button, the reward button and an
        // outside touch. It reopens the guard, clears the data so later taps go to the income
        // screen until new data arrives, calls addCircleReward, and stops the countdown.
        actionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                is_showing = false;
                clearData();
                AccountUtils.instance().addCircleReward();
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        });

        actionWindow.showAtLocation(mHostContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * After a rotation, the view snaps to the left edge (x = 0) or the right edge (x = screen
     * width) depending on which side of a midpoint it was. Its y is rescaled by the new
     * height-to-width ratio, then the position is saved and applied.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogOut.debug(TAG, "onConfigurationChanged mParams.x:" + mParams.x);
        LogOut.debug(TAG, "onConfigurationChanged mParams.y:" + mParams.y);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // 手机横竖屏切换时做的一些计算  处于某一边的中线靠右要过一边  重新对宽高赋值
        int screenMiddleX;
        // In landscape, half the screen height is used as the midpoint, not half the width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenMiddleX = screenHeight / 2;
        } else {
            screenMiddleX = screenWidth / 2;
        }
        LogOut.debug(TAG, "onConfigurationChanged screenMiddleX:" + screenMiddleX);
        // Multiplying before dividing keeps integer precision. For example, on a 1920x1080 display
        // y_pos 800 becomes 800*1080/1920 = 450.
        int nowHeight = y_pos * screenHeight / screenWidth;
        LogOut.debug(TAG, "onConfigurationChanged screenWidth:" + screenWidth + "screenHeight:" + screenHeight +
                "nowHeight:" + nowHeight);
        if (mParams.x < screenMiddleX) {
            mParams.x = 0;
            mParams.y = nowHeight;
        } else {
            mParams.x = screenWidth;
            //解决悬浮窗位置超出屏幕的问题 改变为竖屏时 横屏中线改小 所以Y的值会变大 可能会出现y轴超出屏幕的极端情况 将其改为刚好在下方
            mParams.y = nowHeight;
        }
        // A y at or below the bottom edge is pulled up by 200 dp. For example, with density 3 and
        // screenHeight 1080, y becomes 1080 - 600 = 480.
        if (mParams.y >= screenHeight) {
            mParams.y = screenHeight - dp2px(mHostContext, 200);
        }
        x_pos = mParams.x;
        y_pos = mParams.y;
        // Saved in the same "x@y" form that markPosition parses.
        SharePreferenceUtil.saveString("file_user_data", "read_float_postion", x_pos + "@" + y_pos);
        LogOut.debug(TAG, "onConfigurationChanged mParams.x1:" + mParams.x);
        LogOut.debug(TAG, "onConfigurationChanged mParams.y1:" + mParams.y);
        LogOut.debug(TAG, "onConfigurationChanged");
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * The ad request uses the account YID, the plugin flag "0", the circle slot id and the current
     * foreground activity, not necessarily the host activity. A completed reward credits
     * "step_ad".
     */
    private static void gotoRewardVideo() {
        AdRequestParams adRequestParams = new AdRequestParams();
        adRequestParams.setYid(AccountUtils.instance().getYID());
        adRequestParams.setIsPlugin("0");
        adRequestParams.setSlotId(AdManager.getCircleADSlotIDByAppId());
        adRequestParams.setActivity(ActivityManagerUtils.getInstance().getCurrentActivity());
        AdTool.getAdTool().getAdManager().getRewardWrapper()
                .needPermissions(false)
                .showRewardAd(adRequestParams, new SimpleRewardListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AccountUtils.instance().addAdReward("step_ad");
                    }
                });
    }

    /**
     * Computes how far to move the view: horizontally to the nearer side by its centre, and
     * vertically only as far as needed to bring it back inside the screen. The duration scales
     * with the larger distance, so a full width takes 600 ms and a full height 900 ms.
     */
    public void anchorToSide() {
        LogOut.debug("anchorToSide called");
        // Set before posting so that touches are ignored until the runnable's final frame clears
        // it.
        isAnchoring = true;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int middleX = mParams.x + getWidth() / 2;
        int animTime = 0;
        int xDistance, yDistance;
        // The four branches reduce to two outcomes: a centre in the left half moves to x = 0, and
        // any other centre moves so the right edge meets the screen width. For example, with a
        // width of 1080, a view 200 wide and x = 700, the centre is 800, so xDistance is 1080 -
        // 700 - 200 = 180.
        if (middleX <= getWidth() / 2) {
            xDistance = -mParams.x;
        } else if (middleX <= screenWidth / 2) {
            xDistance = -mParams.x;
        } else if (middleX >= screenWidth - getWidth() / 2) {
            xDistance = (screenWidth - mParams.x - getWidth());
        } else {
            xDistance = (screenWidth - mParams.x - getWidth());
        }


        // A view above the top is pushed down to y = 0, and one past the bottom is pulled up until
        // its bottom edge meets the screen height.
        if (mParams.y < 0) {
            yDistance = -mParams.y;
        } else if (mParams.y + getHeight() >= screenHeight) {
            yDistance = (screenHeight - mParams.y - getHeight());
        } else {
            yDistance = 0;
        }

        // The distance may be negative, which gives a negative time here; the absolute value is
        // taken when posting. In the example above, 180 / 1080 * 600 gives 100 ms.
        if (Math.abs(xDistance) > Math.abs(yDistance))
            animTime = (int) ((float) xDistance / screenWidth * 600);
        else {
            animTime = (int) ((float) yDistance / screenHeight * 900);
        }

        // The start time is captured now, so the first frame measures its elapsed time from this
        // post.
        post(new AnchorAnimRunnable(Math.abs(animTime), xDistance, yDistance, System.currentTimeMillis()));
    }

    /**
     * The view's top-left corner is the raw finger position minus the grip offset; for example, a
     * finger at (500,900) gripping at (40,30) gives (460,870). Nothing happens until setParams has
     * supplied mParams.
     */
    private void updateViewPosition() {
        if (mParams != null) {
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView);
            x_pos = mParams.x;
            y_pos = mParams.y;
            windowManager.updateViewLayout(this, mParams);
        }
    }

    /**
     * Records the start position from mParams when constructed. Each run moves the view by the
     * eased fraction of elapsed time and reposts itself until the duration has passed.
     */
    private class AnchorAnimRunnable implements Runnable {
        private Interpolator interpolator;
        private int xDistance, yDistance;
        private int startX, startY;
        private long currentStartTime;
        private int animTime;

        public AnchorAnimRunnable(int animTime, int xDistance, int yDistance, long currentStartTime) {
            this.animTime = animTime;
            this.currentStartTime = currentStartTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            startX = mParams.x;
            startY = mParams.y;
        }

        @Override
        public void run() {
            // When the time is up this puts the view at the side, re-enables touches and saves
            // the position.
            if (System.currentTimeMillis() >= currentStartTime + animTime) {
                // The final frame sets the exact end position, so truncation in the int casts of
                // earlier frames cannot leave it a pixel short.
                isAnchoring = false;
                mParams.x = x_pos = startX + xDistance;
                mParams.y = y_pos = startY + yDistance;
                windowManager.updateViewLayout(ReadFloatWindow.this, mParams);
                LogOut.debug("anchorToSide called end x_pos", "" + x_pos);
                LogOut.debug("anchorToSide called end y_pos", "" + y_pos);
                Bundle bundle = new Bundle();
                SharePreferenceUtil.saveString("file_user_data", "read_float_postion", x_pos + "@" + y_pos);
                return;
            }
            // If animTime is 0, the time check above has already ended the animation on the first
            // run, so this division never divides by zero. At 50 of 100 ms the fraction is 0.5,
            // the ease also gives 0.5, and an xDistance of 180 moves 90 px.
            float delta = interpolator.getInterpolation((float) (System.currentTimeMillis() - currentStartTime) / animTime);
            int xMoveDistance = (int) (xDistance * delta);
            int yMoveDistance = (int) (yDistance * delta);
            mParams.x = startX + xMoveDistance;
            mParams.y = startY + yMoveDistance;
            x_pos = mParams.x;
            y_pos = mParams.y;
            windowManager.updateViewLayout(ReadFloatWindow.this, mParams);
            // Reposting every 16 ms gives about 60 frames per second.
            postDelayed(this, 16);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density 1.5
     * is 4.5 + 0.5, which gives 5.
     */
    private int dp2px(Context mContext, float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Also empties the shared ReadUtils.rewardButtonText and sets show_video to false, so the next
     * tap opens the income screen instead of the popup.
     */
    private void clearData() {
        ReadUtils.rewardButtonText = "";
        rewardButtonText = "";
        rewardTopText = "";
        rewardBottomText = "";
        video_flash = 0;
        reward_flash = 0;
        show_video = false;
    }

    /**
     * Stores the popup texts and flags. A zero flash value keeps the previous one instead of
     * overwriting it, and needClick opens the popup at once, subject to the same guards as a tap.
     */
    public void updateTypeVideo(boolean show_video, String rewardButtonText, String rewardTopText, String rewardBottomText,
                                int video_flash, int reward_flash, boolean needClick, String getCommon_balances) {
        this.show_video = show_video;
        this.rewardButtonText = rewardButtonText;
        this.rewardTopText = rewardTopText;
        this.rewardBottomText = rewardBottomText;
        common_balances = getCommon_balances;
        if (video_flash != 0)
            this.video_flash = video_flash;
        if (reward_flash != 0)
            this.reward_flash = reward_flash;
        if (needClick) {
            showActionWindow();
        }
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
