/*
 * Inflates its layout into itself and keeps the notice and back views, which the two setters show
 * or hide. The listener setters wire the refresh and back buttons, and each call replaces the
 * previous listener.
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lannevel.box.R;

/**
 * The no-network frame: a notice with a refresh button and a back button.
 */
public class NoNetWitheFrameLayout extends FrameLayout {
    private final View notice;
    private final View back;

    public interface RefreshListener {
        void onRefresh();
    }

    public interface BackListener {
        void onBack();
    }

    public NoNetWitheFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.no_net_frame, this);
        notice = findViewById(R.id.no_net_notice);
        back = findViewById(R.id.no_net_back);
    }

    public void set404Visiable(boolean visible) {
        notice.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setbackVisiable(boolean visible) {
        back.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRefreshListener(final RefreshListener listener) {
        // The refresh button is looked up on every call, since unlike the notice and back views it
        // is not kept in a field.
        findViewById(R.id.no_net_refresh).setOnClickListener(v -> listener.onRefresh());
    }

    public void setbackListener(final BackListener listener) {
        back.setOnClickListener(v -> listener.onBack());
    }
}
