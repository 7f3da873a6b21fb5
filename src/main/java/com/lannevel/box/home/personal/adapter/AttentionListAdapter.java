/*
 * Shows a list of followed users in a RecyclerView, one row per AttentionUserEntity with avatar,
 * nickname, follower count and a follow button. onCreateViewHolder inflates item_attention into an
 * AttentionViewHolder, and onBindViewHolder passes each row to bindAttentionHolder, which fills
 * the views and wires the button. Button taps are reported by position to the
 * OnFollowClickListener set through setClickListener. The adapter never changes the list itself,
 * so the caller updates the entity and refreshes the row.
 */
package com.lannevel.box.home.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.customview.CircleImageView;
import com.lannevel.box.home.personal.entity.AttentionUserEntity;
import com.video.kd.R;

import java.text.DecimalFormat;
import java.util.List;

import app.util.ImageLoader;
import app.util.Logger;

public class AttentionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount reads this and treats null as an empty list. Binds read it by position, so it
     * must match what the RecyclerView was last notified of.
     */
    public List<AttentionUserEntity> users;
    public Context context;
    public OnFollowClickListener clickListener;

    public AttentionListAdapter(Context context, List<AttentionUserEntity> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception from binding, such as a wrong holder type or an out-of-range position, is
        // logged and swallowed, and the row keeps whatever an earlier bind set.
        try {
            bindAttentionHolder(holder, position);
        } catch (Exception e) {
            Logger.error("AttentionListAdapter", "AttentionListAdapter error:" + e.getMessage());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_attention, parent, false);
        return new AttentionViewHolder(view);
    }

    /**
     * Counts up to 1000 print as the plain integer. Above that, the count is divided by 10000 and
     * printed with one decimal and a w suffix, e.g. 25000 gives 2.5w and 12345 gives 1.2w. The
     * result is then placed into the total_fans format string.
     */
    public final String formatFans(int fans) {
        String fanStr = "" + fans;
        if (fans > 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            fanStr = decimalFormat.format(fans / 10000.0) + "w";
        }
        return String.format(context.getResources().getString(R.string.total_fans), fanStr);
    }

    public final void bindAttentionHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.debug("AttentionListAdapter", "handleAttentionHolder position=" + position);
        AttentionViewHolder attentionHolder = (AttentionViewHolder) holder;
        // The default avatar drawable shows until the head image has loaded.
        ImageLoader.loadImageWithPlaceholder(attentionHolder.avatarView, users.get(position).getHead(), R.drawable.avatar_default_icon);
        attentionHolder.nicknameView.setText(users.get(position).getUser_name());
        attentionHolder.fansCountView.setText(formatFans(users.get(position).getTotal_fans()));
        updateFollowButton(position, attentionHolder);
        // The click reports the position captured at bind time. While clickListener is null, a tap
        // does nothing.
        attentionHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFollowClick(position);
                }
            }
        });
    }

    /**
     * Text and selected state follow the entity's is_follow flag. True gives the attention string
     * and unselected; false gives cancel_attention and selected.
     */
    public final void updateFollowButton(int position, AttentionViewHolder holder) {
        if (users.get(position).isIs_follow()) {
            holder.followButton.setText(context.getResources().getString(R.string.attention));
            holder.followButton.setSelected(false);
        } else {
            holder.followButton.setText(context.getResources().getString(R.string.cancel_attention));
            holder.followButton.setSelected(true);
        }
    }

    public class AttentionViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public TextView nicknameView;
        public TextView fansCountView;
        public TextView followButton;

        /**
         * The four row views are looked up once per holder, so binds do not repeat findViewById.
         */
        public AttentionViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_head_icon);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_user_nick);
            fansCountView = (TextView) itemView.findViewById(R.id.tv_fansi);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }

    /**
     * Implemented by the owner of the list, which receives the adapter position of the tapped
     * follow button.
     */
    public interface OnFollowClickListener {
        void onFollowClick(int position);
    }

    public void setClickListener(OnFollowClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
