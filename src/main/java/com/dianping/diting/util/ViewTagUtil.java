/*
 * Stores tracking data on a View under separate tag ids: bids per event type, a DTUserInfo and a
 * page key. Each getter checks the stored type and returns null when the tag is absent or holds
 * something else.
 */
package com.dianping.diting.util;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dianping.diting.DTUserInfo;
import com.dianping.judas.R;

/**
 * ViewTag相关的工具类
 */

public final class ViewTagUtil {

    ViewTagUtil() {

    }

    /**
     * Bids are kept in one SparseArray keyed by event type. An existing array is reused, so
     * setting one type's bid keeps the others, and a repeated eventType overwrites its earlier
     * bid.
     */
    @SuppressWarnings("unchecked")
    public static void setViewBid(View view, String bid, int eventType) {

        SparseArray<String> bidSparseArray;

        if (view.getTag(R.id.dtanalytic_tag_bid) instanceof SparseArray) {
            bidSparseArray = (SparseArray<String>) view.getTag(R.id.dtanalytic_tag_bid);
        } else {
            bidSparseArray = new SparseArray<>();
        }

        bidSparseArray.put(eventType, bid);

        view.setTag(R.id.dtanalytic_tag_bid, bidSparseArray);
    }

    /**
     * Returns null when no bid array exists or no bid was set for this eventType.
     */
    @SuppressWarnings("unchecked")
    public static String getViewBid(View view, int eventType) {

        String bid = null;

        if (view.getTag(R.id.dtanalytic_tag_bid) instanceof SparseArray) {
            SparseArray<String> bidSparseArray = (SparseArray<String>) view.getTag(R.id.dtanalytic_tag_bid);
            bid = bidSparseArray.get(eventType);
        }

        return bid;
    }

    /**
     * A null userInfo is ignored, so it cannot clear an earlier value.
     */
    public static void setViewUserInfo(View view, DTUserInfo userInfo) {

        if (null != userInfo) {
            view.setTag(R.id.dtanalytic_tag_userinfo, userInfo);
        }
    }

    public static DTUserInfo getViewUserInfo(View view) {

        DTUserInfo userInfo = null;

        if (view.getTag(R.id.dtanalytic_tag_userinfo) instanceof DTUserInfo) {
            userInfo = (DTUserInfo) view.getTag(R.id.dtanalytic_tag_userinfo);
        }

        return userInfo;
    }

    /**
     * Null or empty keys are skipped, so any earlier page key stays in place.
     */
    public static void setViewPageKey(View view, String pageKey) {
        if (!TextUtils.isEmpty(pageKey)) {
            view.setTag(R.id.dtanalytic_tag_pagekey, pageKey);
        }
    }

    public static String getViewPageKey(View view) {

        String pageKey = null;

        if (view.getTag(R.id.dtanalytic_tag_pagekey) instanceof String) {
            pageKey = (String) view.getTag(R.id.dtanalytic_tag_pagekey);
        }

        return pageKey;
    }
}
