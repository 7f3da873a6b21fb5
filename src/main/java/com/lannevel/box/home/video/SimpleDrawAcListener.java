package com.lannevel.box.home.video;

import android.view.View;

import com.lannevel.union.sdk.base.listener.OnAdAcListener;

/**
 * Does nothing for every OnAdAcListener callback, so callers can extend it and override only the
 * events they need.
 */
public class SimpleDrawAcListener implements OnAdAcListener {

    @Override
    public void onShow(View view, float widthPx, float heightPx) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onVideoLoad() {
    }

    @Override
    public void onImpress(View view, int type) {

    }

    @Override
    public void onVideoAdComplete() {
    }

    @Override
    public void onProgressUpdate() {
    }

    @Override
    public void onVideoAdStartPlay() {
    }

    @Override
    public void onVideoAdPaused() {
    }

    @Override
    public void onVideoAdContinuePlay() {
    }

    @Override
    public void onVideoError() {
    }
}
