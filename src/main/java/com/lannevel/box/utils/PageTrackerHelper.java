/*
 * Wraps one fragment; init reports a page-resume event to BoxTracker under the fragment's page
 * name, with no extra parameters.
 */
package com.lannevel.box.utils;

import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.box.fragment.BaseFragment;

import java.util.HashMap;

/**
 * Records the show of a page with the tracker.
 */
public class PageTrackerHelper {
    private final BaseFragment page;

    private PageTrackerHelper(BaseFragment page) {
        this.page = page;
    }

    public static PageTrackerHelper with(BaseFragment page) {
        return new PageTrackerHelper(page);
    }

    public void init() {
        // An empty map, not null, is sent as the parameters.
        BoxTracker.recordPageResume(page.getPageName(), new HashMap<String, String>());
    }
}
