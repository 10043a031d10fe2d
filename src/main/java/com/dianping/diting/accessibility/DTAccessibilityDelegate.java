/*
 * Turns accessibility click events on a host view into model-click statistics records, using the
 * page key, bid and user info that ViewTagUtil reads from the view. sendAccessibilityEvent runs
 * handleEvent before handing the event to the superclass. Every event type other than a click is
 * ignored.
 */
package com.dianping.diting.accessibility;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dianping.diting.DTUserInfo;
import com.dianping.diting.util.ViewTagUtil;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

public class DTAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        handleEvent(host, eventType);
        super.sendAccessibilityEvent(host, eventType);
    }

    private void handleEvent(View host, int eventType) {
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                String pageKey = ViewTagUtil.getViewPageKey(host);
                // 2: bid processing mode for click events
                String bid = ViewTagUtil.getViewBid(host, 2);
                DTUserInfo userInfo = ViewTagUtil.getViewUserInfo(host);
                // When the view carries no page key, one is derived from the host's context, so
                // the click is attributed to the page that contains it.
                if (pageKey == null) {
                    pageKey = AppUtil.generatePageInfoKey(host.getContext());
                }
                HashMap<String, Object> val = null;
                String channelName = null;
                // Without user info no extra values are sent and the default channel is used. User
                // info with an empty channel also falls back to the default channel.
                if (userInfo != null) {
                    val = new HashMap<>();
                    userInfo.writeToMap(val);
                    channelName = userInfo.getChannel();
                }
                (TextUtils.isEmpty(channelName) ? Statistics.getChannel() : Statistics.getChannel(channelName))
                        .writeModelClick(pageKey, bid, val);
                break;
            default:
                break;
        }
    }
}
