/*
 * Shows a full-screen share sheet for a small video once a share base URL arrives from
 * ConfigFromServer. handleShareEvent inflates the sheet over the current activity, slides its
 * content in, and builds the share link from the base URL plus the video and user ids. Each button
 * slides the content out, then either calls WxUtils.shareToWx or copies the link to the clipboard.
 * The static guideWindow and isAniming fields are shared by all calls: isAniming lets one slide
 * animation run at a time, and the end of the hide animation dismisses whichever window is stored.
 */
package com.lannevel.box.home.video;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.LogOut;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.config.ConfigFromServer;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.PackageDataUtils;
import com.lannevel.box.utils.WxUtils;

public class ShareClickItem {

    /**
     * Holds the most recently shown popup; a later share overwrites it, so animationHide dismisses
     * the newest one.
     */
    private static PopupWindow guideWindow ;
    /**
     * True while a show or hide animation runs; both animation methods return without doing
     * anything while it is set.
     */
    private static boolean isAniming = false;
    public static void shareClick(final SmallVideoEntity smallVideoEntity){
        // The sheet is built only inside this callback, so nothing shows until the callback
        // delivers a URL.
        ConfigFromServer.requestBehaviorsConfig(new ConfigFromServer.ShareUrlCallBack() {
            @Override
            public void onShareUrlCallback(String shareUrl) {
                handleShareEvent(shareUrl,smallVideoEntity);
            }
        });

    }



    private static void handleShareEvent(String string,final SmallVideoEntity smallVideoEntity){
        final String shareUrl=string;
        LayoutInflater inflater = LayoutInflater.from(ActivityManagerUtils.getInstance().getCurrentActivity());
        View contentView = inflater.inflate(R.layout.share_dialog, null);
        // Focusable popup filling the screen, with outside touches enabled, anchored to the bottom
        // of the current activity's decor view.
        guideWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        guideWindow.setOutsideTouchable(true);
        guideWindow.showAtLocation(ActivityManagerUtils.getInstance().getCurrentActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        final View anim_view= contentView.findViewById(R.id.share_content);
        animationShow(anim_view);
        // Ids are appended with '&', so the base URL is expected to hold a query already; a base
        // ending '?a=1' with video id 7 and user 9 gives '?a=1&video_id=7&user_id=9'.
        final String url=shareUrl+"&video_id="+smallVideoEntity.get_id()+"&user_id="+ AccountUtils.instance().getUserId();
        LogOut.debug("bobge","shareurl="+url);
        // Tapping the sheet outside the buttons closes it through the hide animation rather than
        // dismissing it at once.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(anim_view);
            }
        });
        contentView.findViewById(R.id.share_to_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(anim_view);
                WxUtils util_instance = WxUtils.getInstance(ActivityManagerUtils.getInstance().getCurrentActivity());
                // This is the same call as the next button except for the first argument: 65538
                // here and 65537 there.
                util_instance.shareToWx(65538,url,smallVideoEntity.getTitle(), PackageDataUtils.getShareDesc());
            }
        });
        contentView.findViewById(R.id.share_to_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(anim_view);
                WxUtils util_instance = WxUtils.getInstance(ActivityManagerUtils.getInstance().getCurrentActivity());
                util_instance.shareToWx(65537,url,smallVideoEntity.getTitle(), PackageDataUtils.getShareDesc());
            }
        });
        contentView.findViewById(R.id.share_to_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHide(anim_view);
                android.content.ClipboardManager cm = (android.content.ClipboardManager) ContextUtils.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the link as a raw URI clip, then toasts a confirmation string taken from
                // the current activity's resources.
                android.content.ClipData mClipData = android.content.ClipData.newRawUri("Label", Uri.parse(url));
                cm.setPrimaryClip(mClipData);
                Toast.makeText(BaseApplication.getContext(), ActivityManagerUtils.getInstance().getCurrentActivity().getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void animationShow(final View animView){
        // Skipped if an animation is already running, so a show requested during a hide does not
        // start.
        if(!isAniming) {
            Animation anim = AnimationUtils.loadAnimation(ActivityManagerUtils.getInstance().getCurrentActivity(), R.anim.tranlate_dialog_in);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animView.clearAnimation();
                    isAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Set before startAnimation so that calls made before onAnimationEnd see the flag.
            isAniming = true;
            animView.startAnimation(anim);
        }
    }

    private static void animationHide(final View animView){
        // A tap during the slide-in is ignored because isAniming is still true; the user has to
        // tap again after it ends.
        if(!isAniming) {
            Animation anim = AnimationUtils.loadAnimation(ActivityManagerUtils.getInstance().getCurrentActivity(), R.anim.tranlate_dialog_out);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAniming = false;
                    animView.clearAnimation();
                    // Dismissing only after the animation keeps the popup visible until the
                    // slide-out finishes.
                    if(guideWindow!=null)
                    {
                        guideWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            isAniming=true;
            animView.startAnimation(anim);
        }
    }
}
