/*
 * Holds one in-progress send-statistics entry per tag and reports it to monitoring when the tag is
 * finished. The expected order for a tag is addNewStatisticsEntry, then timing start and stop and
 * value updates, then reportStatisticsEntry, which removes the entry. A call for a tag with no
 * entry does nothing. The map is only touched under mLock, while the entry's own methods run after
 * the lock is released.
 */
package com.sankuai.xm.im.message;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MessageStatisticsEntry;
import com.sankuai.xm.monitor.MonitorUtils;

import java.util.HashMap;

/**
 * 监控统计类
 *
 */
public class StatisticsController {

    private final Object mLock = new Object();
    private HashMap<String, MessageStatisticsEntry> mMap;

    public StatisticsController() {
        mMap = new HashMap<>();
    }

    public void addNewStatisticsEntry(String tag, IMMessage message) {
        synchronized (mLock) {
            // The first add wins: a repeated tag keeps the values from the first message.
            if (!mMap.containsKey(tag)) {
                MessageStatisticsEntry entry = new MessageStatisticsEntry(tag);
                entry.initMessageEntryValue(message);
                mMap.put(tag, entry);
            }
        }
    }

    public void statisticsEntryTimingStart(String tag) {
        MessageStatisticsEntry messageStatisticsEntry = null;
        synchronized (mLock) {
            if (mMap.containsKey(tag)) {
                messageStatisticsEntry = mMap.get(tag);
            }
        }
        if (messageStatisticsEntry != null) {
            messageStatisticsEntry.start();
        }
    }

    public void statisticsEntryTimingStop(String tag) {
        MessageStatisticsEntry messageStatisticsEntry = null;
        synchronized (mLock) {
            if (mMap.containsKey(tag)) {
                messageStatisticsEntry = mMap.get(tag);
            }
        }
        if (messageStatisticsEntry != null) {
            messageStatisticsEntry.stop();
        }
    }

    public void updateStatisticsEntry(String tag, String key, Object value) {
        MessageStatisticsEntry messageStatisticsEntry = null;
        synchronized (mLock) {
            if (mMap.containsKey(tag)) {
                messageStatisticsEntry = mMap.get(tag);
            }
        }
        if (messageStatisticsEntry != null) {
            messageStatisticsEntry.addEntryValue(key, value);
        }
    }

    public void reportStatisticsEntry(String tag) {
        MessageStatisticsEntry messageStatisticsEntry = null;
        synchronized (mLock) {
            if (mMap.containsKey(tag)) {
                // The entry is removed, so later calls for this tag do nothing and the tag can be
                // added again.
                messageStatisticsEntry = mMap.remove(tag);
            }
        }
        if (messageStatisticsEntry != null) {
            // The values are logged as a "sendmessage" event, then the entry is destroyed.
            MonitorUtils.logEvent("sendmessage", messageStatisticsEntry.getEntryValues());
            messageStatisticsEntry.destroy();
        }
    }
}
