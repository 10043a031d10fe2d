package com.dianping.widget.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.util.Util;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

/**
 * The statistics calls of the app: page names, page views and tap/view events of pages and
 * views. The events are built by GAHelperDp and written to the statistics channel.
 */
public class GAHelper {

    private static final GAHelper INSTANCE = new GAHelper();

    private final GAHelperDp helper = new GAHelperDp();

    private GAHelper() {
    }

    public static GAHelper instance() {
        return INSTANCE;
    }

    /**
     * The page name the next page view is reported under.
     */
    public void setGAPageName(String pageName) {
        GAHelperDp.gaPageName = pageName;
    }

    /**
     * Reports a page view of the current page name with the page's fields (may be null).
     */
    public void setRequestId(Context context, String requestId, GAUserInfo userInfo, boolean alreadyEvent) {
        helper.setRequestId(context, requestId, userInfo, alreadyEvent);
    }

    public boolean getUtmAndMarketingSource(GAUserInfo userInfo, Uri uri) {
        return helper.getUtmAndMarketingSource(userInfo, uri);
    }

    public void contextStatisticsEvent(Context context, String elementId, GAUserInfo userInfo, String action) {
        helper.contextStatisticsEvent(context, elementId, null, Integer.MAX_VALUE, userInfo, action, GAHelperDp.gaPageName);
    }

    /**
     * index Integer.MAX_VALUE means no index.
     */
    public void contextStatisticsEvent(Context context, String elementId, String title, int index, String action) {
        helper.contextStatisticsEvent(context, elementId, title, index, null, action, GAHelperDp.gaPageName);
    }

    public void statisticsEvent(Context context, String elementId, String action) {
        contextStatisticsEvent(context, elementId, null, Integer.MAX_VALUE, action);
    }

    public void statisticsEvent(Context context, String elementId, String title, int index, String action) {
        contextStatisticsEvent(context, elementId, title, index, action);
    }

    public void statisticsEvent(Context context, String elementId, String title, int index, GAUserInfo userInfo, String action) {
        helper.contextStatisticsEvent(context, elementId, title, index, userInfo, action, GAHelperDp.gaPageName);
    }

    /**
     * An event of a statistics view (a GAViewDotter), with the view's own element id and fields.
     */
    public void statisticsEvent(View view, String action) {
        helper.statisticsEvent(view, Integer.MAX_VALUE, action);
    }

    /**
     * A view event at once, for a view entering the screen (an exposure).
     */
    public void showExposedViewImmediately(String blockId, View view, int index) {
        helper.statisticsEvent(view, index, "view");
    }

    /**
     * Writes one event of the view: its type, bid and name; index Integer.MAX_VALUE means none.
     */
    public void statisticsEvent(View view, int index, String eventType, String bid, EventName eventName) {
        EventInfo event = new EventInfo();
        event.nm = eventName;
        event.event_type = eventType;
        event.val_bid = bid;
        event.element_id = Util.getElementIdByView(view);
        if (index != Integer.MAX_VALUE) {
            event.index = String.valueOf(index);
        }
        if (TextUtils.isEmpty(event.element_id)) {
            event.element_id = bid;
        }
        Statistics.getChannel().writeEvent(event);
    }
}
