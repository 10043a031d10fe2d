/*
 * Sends click, view, page-start and page-end tracking events for the SDK. Each public method first
 * logs the event when the SDK's test-tracker switch is on. It then hands the event to a track
 * adapter registered on EPassportSDK if there is one, and otherwise to the Statistics channel, but
 * only when Statistics is initialized. If neither is available, the event is dropped without
 * error.
 */
package com.meituan.epassport.track;

import android.support.annotation.NonNull;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.HashMap;
import java.util.Map;

/**
 * AppTrack 埋点工具类
 */
@SuppressWarnings("unused")
public class StatUtil {

    /**
     * Log tag for the debug lines printed in test-tracker mode.
     */
    private static final String TAG = "StatUtil";

    /**
     * @param pageInfoKey 页面信息标识
     * @param cid         页面信息标识
     * @param bid         页面控件信息标识
     */
    public static void onClick(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        // Logging does not depend on delivery: the line is printed in test-tracker mode even when
        // the event is later dropped.
        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.d(TAG, String.format("Click Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            // The parameters arrive as (pageInfoKey, cid, bid) but are passed on as (pageInfoKey,
            // bid, cid); the Statistics call below uses the same bid-before-cid order.
            EPassportSDK.getInstance().getTrackAdapter().click(pageInfoKey, bid, cid);
        } else {
            if (Statistics.isInitialized()) {
                // Reached only when no adapter is registered. If Statistics is not initialized,
                // nothing is recorded.
                Statistics.getChannel().writeModelClick(pageInfoKey, bid, getValLab(), cid);
            }
        }
    }

    /**
     * @param pageInfoKey 页面信息标识
     * @param cid         页面信息标识
     * @param bid         页面控件信息标识
     */
    public static void onView(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.d(TAG, String.format("View Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            // Same adapter-first routing as onClick, with the same bid-before-cid argument order.
            EPassportSDK.getInstance().getTrackAdapter().view(pageInfoKey, bid, cid);
        } else {
            if (Statistics.isInitialized()) {
                Statistics.getChannel().writeModelView(pageInfoKey, bid, getValLab(), cid);
            }
        }
    }

    /**
     * @param pageInfoKey 页面信息标识
     * @param cid         页面信息标识
     */
    public static void onPageStart(@NonNull String pageInfoKey, @NonNull String cid) {
        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.d(TAG, String.format("PageStart Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            EPassportSDK.getInstance().getTrackAdapter().pageStart(pageInfoKey, cid);
        } else {
            if (Statistics.isInitialized()) {
                // Registers the page info with Statistics before writing the page view. onPageEnd
                // writes its disappear event without this step.
                Statistics.addPageInfo(pageInfoKey, cid);
                Statistics.getChannel().writePageView(pageInfoKey, cid, getValLab());
            }
        }
    }

    /**
     * @param pageInfoKey 页面信息标识
     * @param cid         页面信息标识
     */
    public static void onPageEnd(@NonNull String pageInfoKey, @NonNull String cid) {
        if (EPassportSDK.getInstance().isTestTracker()) {
            EpassportPrint.d(TAG, String.format("PageEnd Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        if (EPassportSDK.getInstance().getTrackAdapter() != null) {
            // With an adapter registered, pageEnd receives the same two values as pageStart, in
            // the same order.
            EPassportSDK.getInstance().getTrackAdapter().pageEnd(pageInfoKey, cid);
        } else {
            if (Statistics.isInitialized()) {
                Statistics.getChannel().writePageDisappear(pageInfoKey, cid, getValLab());
            }
        }
    }

    /**
     * Builds a new empty map on every call, so no event shares its map with another.
     */
    private static Map<String, Object> getValLab() {
        return new HashMap<>();
    }
}
