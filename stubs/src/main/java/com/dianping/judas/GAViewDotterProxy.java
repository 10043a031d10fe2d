// Stand-in for the vendor statistics SDK's (judas) view helper: keeps a view's statistics fields.
package com.dianping.judas;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

import java.util.EnumMap;

/**
 * Holds the element id, statistics fields, bids and event infos for the view that forwards its
 * GAViewDotter calls here. The view itself is not needed for that.
 */
public class GAViewDotterProxy implements GAViewDotter {

    private GAUserInfo gaUserInfo;
    private String gaString;
    private final EnumMap<EventType, String> bids = new EnumMap<EventType, String>(EventType.class);
    private final EnumMap<EventType, EventInfo> eventInfos = new EnumMap<EventType, EventInfo>(EventType.class);

    public GAViewDotterProxy(View view, GAUserInfo gaUserInfo) {
        this.gaUserInfo = gaUserInfo;
    }

    @Override
    public void setGAString(String gaString) {
        this.gaString = gaString;
    }

    @Override
    public void setGAString(String gaString, String title) {
        this.gaString = gaString;
        gaUserInfo.title = title;
    }

    @Override
    public void setGAString(String gaString, String title, int index) {
        this.gaString = gaString;
        gaUserInfo.title = title;
        gaUserInfo.index = index;
    }

    /**
     * The given fields replace the view's own.
     */
    @Override
    public void setGAString(String gaString, GAUserInfo gaUserInfo) {
        this.gaString = gaString;
        if (gaUserInfo != null) {
            this.gaUserInfo = gaUserInfo;
        }
    }

    @Override
    public String getGAString() {
        return gaString;
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return gaUserInfo;
    }

    @Override
    public void setBid(String bid, EventType type) {
        bids.put(type, bid);
    }

    @Override
    public String getBid(EventType type) {
        return bids.get(type);
    }

    @Override
    public void setEventInfo(EventInfo eventInfo, EventType type) {
        eventInfos.put(type, eventInfo);
    }

    @Override
    public EventInfo getEventInfo(EventType type) {
        return eventInfos.get(type);
    }
}
