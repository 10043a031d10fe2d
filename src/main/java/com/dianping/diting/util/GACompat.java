/*
 * Builds identifiers in the GA naming scheme. elementId2Bid derives an event bid from the page's
 * cid, looked up through PageInfoManager. getPageScheme derives a page identifier from an
 * Activity's launch intent.
 */
package com.dianping.diting.util;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.utils.AppUtil;

/**
 * GA 兼容
 */
public final class GACompat {

    private static final String ACTION_TAP = "tap";

    private static final String ACTION_VIEW = "view";

    private static final String ACTION_SLIDE = "slide";

    private GACompat() {

    }

    /**
     * Example: cid "c_home", elementId "banner" and eventType 2 give "c_home_banner_tap". Any
     * eventType other than 1 or 2 leaves the suffix off, giving "c_home_banner".
     */
    public static String elementId2Bid(Object page, String elementId, int eventType) {

        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(AppUtil.generatePageInfoKey(page));

        String action = "";

        // 2: 点击, 1: 曝光
        if (eventType == 2) {
            action = "_tap";
        } else if (eventType == 1) {
            action = "_view";
        }

        return pageInfo.getCid() + "_" + elementId + action;
    }

    public static String getPageScheme(Activity activity) {

        String scheme;

        Uri data = activity.getIntent().getData();

        if (data != null) {
            scheme = data.getHost();
        } else if (activity.getIntent().getDataString() != null) {
            scheme = activity.getIntent().getDataString();
        } else {
            scheme = "class://" + activity.getClass().getName();
        }

        return scheme;
    }
}
