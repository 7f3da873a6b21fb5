/*
 * Stores the context passed to onAttach as mActivity, which fails with a cast error if that
 * context is not an Activity. It calls trackPageShow on every resume, and trackPageShow does
 * nothing unless a page overrides it.
 */
package com.lannevel.box.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The app's pages: they keep their Activity and report each show of the page.
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPageShow();
    }

    /** Reports that the page is shown. */
    public void trackPageShow() {
    }

    /** The page's name in the statistics. */
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
