/*
 * Shows the user's cash-out progress rows, each a MyCashInfo whose lucky_type picks one of three
 * layouts: an expiring draw chance, a count of red packets still needed, or a cash amount with its
 * expiry. Types 1 and 3 start a looping shake on the row's hand image. Those AnimatorSets are kept
 * in the animators map by adapter position. They are cancelled when a holder is rebound to type 2,
 * when it is recycled, or when the adapter leaves the RecyclerView. Type 1 also opens a
 * LuckDrawDialogF; while it is showing, each rebind of a type 1 row pushes its remaining time into
 * it.
 */
package com.lannevel.box.home.personal.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.base.baseadapter.BaseAdapter;
import com.lannevel.box.customview.dialog.LuckDrawDialogF;
import com.lannevel.box.entry.MyCashInfo;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.video.kd.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.utils.ShowToastUtils;
import com.lannevel.box.utils.TextHighlighter;
import com.lannevel.box.utils.TimeFormatter;

public class MyCashInfoAdapter extends BaseAdapter<MyCashInfo> {

    /**
     * Set when the draw dialog opens from a type 1 row and reset to null by its dismiss listener.
     * Binds use it to keep the dialog's remaining-time text current; setDialog can also replace it
     * from outside.
     */
    public LuckDrawDialogF dialog;

    /**
     * Maps adapter position to the running shake set for that row. Only playShakeAnimation adds
     * entries, and cancelAnimators relies on each set's first child being the translationX
     * animator on a hand view.
     */
    public Map<Integer, AnimatorSet> animators;

    public MyCashInfoAdapter(Context context, List<MyCashInfo> datas) {
        super(context, datas);
        new HashMap<>();
        animators = new HashMap<>();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final MyCashInfo item = getItem(position);
        // A null item leaves the holder as it was. lucky_type values other than 1, 2 and 3 also
        // pass through the switch without touching any view.
        if (item == null) return;
        switch (item.getLucky_type()) {
            case 1:
                String timeString = TimeFormatter.formatRemainTime(item.getRemain_time());
                String infoString = "本次提现机会即将失效, 剩余" + timeString;
                viewHolder.titleView.setText(infoString);
                // Only the remaining-time part of the title is coloured orange.
                TextHighlighter.highlight(viewHolder.titleView, infoString, "剩余" + timeString, Color.parseColor("#FA6400"));
                String remainTimeStr = "剩余" + timeString;
                // Each rebind of a type 1 row refreshes the open dialog, so the dialog's countdown
                // follows the list data.
                if (dialog != null)
                    dialog.updateRemainTime(remainTimeStr);
                viewHolder.cashOutView.setBackgroundResource(R.drawable.bg_fa6400_90);
                viewHolder.cashOutView.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.cashOutView.setText("抽取金额");
                viewHolder.descView.setVisibility(View.GONE);
                // Max 1 with progress 1 fills the bar completely for a draw chance.
                viewHolder.progressBar.setMax(1);
                viewHolder.progressBar.setProgress(1);
                viewHolder.cashOutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MultiProcessBoxTracker.onEvent("e_my_turnplate_cash_click", new HashMap<>());
                        // show may return null. Only a non-null dialog is tracked and logged as
                        // shown. Clearing the field on dismiss stops later binds from updating a
                        // closed dialog.
                        dialog = LuckDrawDialogF.show((FragmentActivity) context, item.getLevel(), remainTimeStr);
                        if (dialog!=null) {
                            MultiProcessBoxTracker.onEvent("e_turnplate_explosure", new HashMap<>());
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    dialog = null;
                                }
                            });
                        }
                    }
                });
                playShakeAnimation(position, viewHolder.handView);
                break;
            case 2:
                // Declared final so the click listener below shows the same count the title uses;
                // e.g. level 10 and current_level 7 give 3.
                final int difference = item.getLevel() - item.getCurrent_level();
                String infoString1 = "距离下次提现机会，还差" + difference + "个红包";
                viewHolder.titleView.setText(infoString1);
                TextHighlighter.highlight(viewHolder.titleView, infoString1, "" + difference, Color.parseColor("#FA6400"));
                viewHolder.cashOutView.setBackgroundResource(R.drawable.bg_btn_main_color_90);
                viewHolder.cashOutView.setTextColor(context.getResources().getColor(R.color.my_cash_info_item_btn_text_color));
                viewHolder.cashOutView.setText("提现");
                viewHolder.descView.setVisibility(View.VISIBLE);
                // Below lucky_gaps, the bar is current_level out of lucky_gaps. From lucky_gaps
                // on, the max doubles to 2 × lucky_gaps and the bar shows lucky_gaps plus how far
                // current_level is past level − lucky_gaps. E.g. level 20, lucky_gaps 5 and
                // current_level 17 give 17 − 15 + 5 = 7 of 10.
                if (item.getCurrent_level() < item.getLucky_gaps()) {
                    viewHolder.progressBar.setMax(item.getLucky_gaps());
                    viewHolder.progressBar.setProgress(item.getCurrent_level());
                } else {
                    viewHolder.progressBar.setMax(item.getLucky_gaps() * 2);
                    viewHolder.progressBar.setProgress(item.getCurrent_level() - (item.getLevel() - item.getLucky_gaps()) + item.getLucky_gaps());
                }
                viewHolder.cashOutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MultiProcessBoxTracker.onEvent("e_my_turnplate_extract_click", new HashMap<>());
                        ShowToastUtils.showToast(context, "还差" + difference + "个红包即可提现哦！", Toast.LENGTH_SHORT);
                    }
                });
                viewHolder.descView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the draw rules page in the in-app web view.
                        X5WebViewActivity.startWebViewActivity(context,"http://static-video.example/msss/index.html#/luckyDrawRule?package_name=com.video.kd");
                    }
                });
                // The hand is hidden here, and a shake running on it stops.
                cancelAnimators(viewHolder.handView);
                viewHolder.handView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                String timeString2 = TimeFormatter.formatRemainTime(item.getRemain_time());
                String infoString2 = "可提现"+item.getNeed_cash()+"元，"+timeString2+"后失效";
                viewHolder.titleView.setText(infoString2);
                TextHighlighter.highlight(viewHolder.titleView, infoString2, timeString2, Color.parseColor("#FA6400"));
                viewHolder.cashOutView.setBackgroundResource(R.drawable.bg_btn_main_color_90);
                viewHolder.cashOutView.setTextColor(context.getResources().getColor(R.color.my_cash_info_item_btn_text_color));
                viewHolder.cashOutView.setText("立即提现");
                viewHolder.descView.setVisibility(View.GONE);
                viewHolder.progressBar.setMax(item.getNeed_cash());
                // Adding 0.5 before the int cast rounds a non-negative balance to the nearest
                // whole unit against a max of need_cash, e.g. 2.6 becomes 3 and 2.4 becomes 2.
                viewHolder.progressBar.setProgress((int) (item.getCurrent_cash_balance() + 0.5));
                viewHolder.cashOutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MultiProcessBoxTracker.onEvent("e_my_turnplate_extract_immediately_click", new HashMap<>());
                        // A tap only records the event and shows a toast; no cash-out request is
                        // made here.
                        ShowToastUtils.showToast(context, "余额不足，快去看视频领红包吧", Toast.LENGTH_SHORT);
                    }
                });
                playShakeAnimation(position, viewHolder.handView);
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A recycled holder can be reused at another position, so any shake driving its hand view
        // is stopped and dropped from the map.
        cancelAnimators(((MyViewHolder) holder).handView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Every remaining shake is cancelled and the map emptied, so no infinite animation keeps
        // running once the list is gone.
        for (AnimatorSet animatorSet : animators.values()) {
            animatorSet.cancel();
        }
        animators.clear();
    }

    public LuckDrawDialogF getDialog() {
        return dialog;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(inflate(R.layout.item_my_cashinfo, parent));
    }

    /**
     * Stops and drops the map entry, so the next playShakeAnimation for this position builds and
     * starts a new set.
     */
    public void removeAnimator(int position) {
        if (animators != null) {
            AnimatorSet animatorSet = animators.remove(position);
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }
    }

    /** Stops and drops the shakes that run on this view, whatever position they were kept for. */
    private void cancelAnimators(View view) {
        Iterator<AnimatorSet> iterator = animators.values().iterator();
        while (iterator.hasNext()) {
            AnimatorSet animatorSet = iterator.next();
            if (view == ((ObjectAnimator) animatorSet.getChildAnimations().get(0)).getTarget()) {
                animatorSet.cancel();
                iterator.remove();
            }
        }
    }

    public void setDialog(LuckDrawDialogF dialog) {
        this.dialog = dialog;
    }

    public final void playShakeAnimation(int position, ImageView view) {
        // The hand is shown again because an earlier type 2 bind on this holder may have hidden
        // it.
        view.setVisibility(View.VISIBLE);
        // Skip if this view is already animated for this position
        if (animators.get(position) != null){
            // Child 0 is the translationX animator added by play(). Only sets built here are
            // stored, so the cast holds. A different target means the holder was recycled: that
            // set stops, and a new set is started for this view.
            if (view == ((ObjectAnimator)animators.get(position).getChildAnimations().get(0)).getTarget()) {
                return;
            }
            removeAnimator(position);
        }
        // The view may still be driven by a set stored under the position this holder had before.
        // That set is stopped so two sets never move the same view.
        cancelAnimators(view);
        // Both axes move from 0 to −25 pixels over 300 ms and back, repeating forever. The hand
        // bounces diagonally up and to the left, with a 600 ms round trip.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", 0, -25);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", 0, -25);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setRepeatMode(ValueAnimator.REVERSE);
        animator1.setDuration(300);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        animator2.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
        // Storing the set lets a later bind at the same position with the same view return early
        // instead of restarting the shake.
        animators.put(position, animatorSet);
    }

    public class MyViewHolder extends BaseViewHolder {

        public TextView titleView;
        public ProgressBar progressBar;
        public TextView descView;
        public TextView cashOutView;
        public ImageView handView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = findView(R.id.tv_title);
            progressBar = findView(R.id.pb_progess);
            descView = findView(R.id.tv_desc);
            cashOutView = findView(R.id.tv_cash_out);
            handView = findView(R.id.iv_small_hand);
        }
    }
}
