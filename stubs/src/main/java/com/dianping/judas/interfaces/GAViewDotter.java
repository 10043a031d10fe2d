// Interface of the vendor statistics SDK (judas) for views that carry statistics fields.
package com.dianping.judas.interfaces;

import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

public interface GAViewDotter {

    /**
     * The kind of event a bid or event info belongs to.
     */
    enum EventType {
        CLICK, VIEW
    }

    /**
     * The element id reported for this view.
     */
    void setGAString(String gaString);

    void setGAString(String gaString, String title);

    void setGAString(String gaString, String title, int index);

    void setGAString(String gaString, GAUserInfo gaUserInfo);

    String getGAString();

    GAUserInfo getGAUserInfo();

    void setBid(String bid, EventType type);

    String getBid(EventType type);

    void setEventInfo(EventInfo eventInfo, EventType type);

    EventInfo getEventInfo(EventType type);
}
