/*
 * Callbacks for a displayed ad: click, show with its view and size, impression and error, then its
 * video's load, play, pause, resume, progress and completion.
 */
package com.lannevel.union.sdk.base.listener;

import android.view.View;

/**
 * What happens to a shown native or draw ad and its video.
 */
public interface OnAdAcListener {
    void onClick();

    void onShow(View view, float width, float height);

    void onImpress(View view, int type);

    void onError(int code, String message);

    void onVideoLoad();

    void onVideoError();

    void onVideoAdStartPlay();

    void onVideoAdPaused();

    void onVideoAdContinuePlay();

    void onProgressUpdate();

    void onVideoAdComplete();
}
