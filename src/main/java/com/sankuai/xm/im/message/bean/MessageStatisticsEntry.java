/*
 * Collects key-value statistics for one message send. initMessageEntryValue records the tag and
 * basic message fields, and start and stop add the elapsed milliseconds under "time".
 * addEntryValue adds anything else; getEntryValues returns the live map, and destroy empties it.
 */
package com.sankuai.xm.im.message.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条消息发送过程的统计项: 消息的基本字段, 各阶段追加的值和发送耗时
 *
 */
public class MessageStatisticsEntry {

    private String mTag;                    // 统计标识, 一般为消息uuid
    private Map<String, Object> mEntryValues = new HashMap<>();
    private long mStartTime = 0;            // 计时开始时间

    public MessageStatisticsEntry(String tag) {
        mTag = tag;
    }

    /**
     * 记录消息的基本字段
     */
    public void initMessageEntryValue(IMMessage message) {
        mEntryValues.put("tag", mTag);
        if (message != null) {
            mEntryValues.put("msgUuid", message.getMsgUuid());
            mEntryValues.put("type", message.getMsgType());
            mEntryValues.put("category", message.getCategory());
            mEntryValues.put("retries", message.getRetries());
        }
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * 停止计时, 记下从 start 起的耗时(毫秒); 未开始计时则不记
     */
    public void stop() {
        // mStartTime is 0 before start and after destroy, so stop records nothing then; for
        // example, start at 1000 and stop at 1250 store 250.
        if (mStartTime > 0) {
            mEntryValues.put("time", System.currentTimeMillis() - mStartTime);
        }
    }

    public void addEntryValue(String key, Object value) {
        mEntryValues.put(key, value);
    }

    public Map<String, Object> getEntryValues() {
        return mEntryValues;
    }

    public void destroy() {
        mEntryValues.clear();
        mStartTime = 0;
    }
}
