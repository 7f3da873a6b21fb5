/*
 * Shows a list of small videos in a RecyclerView, one row per SmallVideoEntity drawn as a cover
 * image and a like count. onCreateViewHolder inflates item_reward_video into a RewardViewHolder,
 * and onBindViewHolder fills it through bindRewardHolder. A tap anywhere on a row is reported by
 * position to the OnRewardClickListener set with setClickListener.
 */
package com.lannevel.box.home.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.adx.sdk.source.adx.ui.ProportionImageView;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.video.kd.R;

import java.text.DecimalFormat;
import java.util.List;

import com.melneza.baseutils.ImageLoaderUtil;
import com.melneza.baseutils.LogOut;

public class RewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SmallVideoEntity> videos;
    public Context context;
    public OnRewardClickListener clickListener;

    public RewardListAdapter(Context context, List<SmallVideoEntity> videos) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        if (videos == null) {
            return 0;
        }
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding errors are logged and swallowed, so one bad row does not stop the list; that row
        // keeps whatever it showed before.
        try {
            bindRewardHolder(holder, position);
        } catch (Exception e) {
            LogOut.e("AttentionListAdapter", "handleRewardHolder error:" + e.getMessage());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reward_video, parent, false);
        return new RewardViewHolder(view);
    }

    /**
     * Counts up to 1000 print as the plain number. Above that, the count is divided by 10000 and
     * printed with one decimal and a w suffix, e.g. 25000 becomes 2.5w and 12345 becomes 1.2w.
     */
    public final String formatLikes(int likes) {
        String likestr = "" + likes;
        if (likes > 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            likestr = decimalFormat.format(likes / 10000.0) + "w";
        }
        return likestr;
    }

    public final void bindRewardHolder(RecyclerView.ViewHolder holder, final int position) {
        LogOut.debug("AttentionListAdapter", "handleRewardHolder position=" + position);
        RewardViewHolder rewardHolder = (RewardViewHolder) holder;
        // The cover is loaded through the caching image helper, with no placeholder.
        ImageLoaderUtil.loadCacheImg(rewardHolder.coverView, videos.get(position).getCover_img());
        rewardHolder.likeCountView.setText(formatLikes(videos.get(position).getLike_count()));
        // The whole row is the click target. The listener receives the position captured at bind
        // time, and a tap does nothing while no listener is set.
        rewardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRewardClick(position);
                }
            }
        });
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder {

        public ProportionImageView coverView;
        public TextView likeCountView;

        /**
         * The cover and like-count views are looked up once per holder, so binds do not search the
         * row again.
         */
        public RewardViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.video_cover);
            likeCountView = itemView.findViewById(R.id.tv_fans_count);
        }
    }

    /**
     * Implemented by the owner of the list, which receives the adapter position of the tapped row.
     */
    public interface OnRewardClickListener {
        void onRewardClick(int position);
    }

    public void setClickListener(OnRewardClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
