/*
 * Carries the options a chat screen is opened with: a title, a history loading mode with its start
 * and end timestamps, whether sender names are shown, and a free-form map of extra values.
 * SessionCenter keeps one instance and reads the history and sender-name settings through it,
 * using its own defaults when no instance is set.
 */
package com.sankuai.xm.ui.session;

import com.sankuai.xm.ui.session.config.SessionHistoryFillType;

import java.util.Map;

/**
 * 当前聊天界面的参数;
 * 该类中维护了与创建会话时携带的信息，如：消息历史的起始时间，末尾时间等
 **/
public class SessionParam {
    private SessionHistoryFillType mHistoryType = SessionHistoryFillType.DEFAULT;
    /**
     * Both timestamps stay 0 until setHistoryParam is called.
     */
    private long mHistoryStartStamp;
    private long mHistoryEndStamp;
    private SenderNameState mShowSenderNameState = SenderNameState.DEFAULT;
    private String mTitle;
    private Map<String, Object> mOtherParams;

    public SessionParam(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public SessionParam setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    /**
     * Sets all three values together; nothing checks that start comes before end.
     */
    public void setHistoryParam(SessionHistoryFillType fillType, long start, long end) {
        mHistoryType = fillType;
        mHistoryStartStamp = start;
        mHistoryEndStamp = end;
    }

    public SessionHistoryFillType getHistoryType() {
        return mHistoryType;
    }

    public long getHistoryStartStamp() {
        return mHistoryStartStamp;
    }

    public long getHistoryEndStamp() {
        return mHistoryEndStamp;
    }

    public SenderNameState getShowSenderNameState() {
        return mShowSenderNameState;
    }

    /* *
     *会话聊天界面：消息左上角是否显示消息对方的名称
     */
    public SessionParam setShowSenderNameState(SenderNameState showSenderName) {
        this.mShowSenderNameState = showSenderName;
        return this;
    }

    /**
     * 设置其它参数
     */
    public void setOtherParams(Map<String, Object> params) {
        // Keeps the map by reference; it is not copied.
        mOtherParams = params;
    }

    /**
     * 获取其它参数
     */
    public Object getOtherParam(String key) {
        // Returns null both for a missing key and when no map was ever set.
        return mOtherParams == null ? null : mOtherParams.get(key);
    }

    /**
     * 清空参数
     */
    public void clear() {

        // Empties the map that was passed to setOtherParams, so the caller's own map is cleared as
        // well; the title and the history settings are kept.
        if (mOtherParams != null) {
            mOtherParams.clear();
        }
        mOtherParams = null;

    }

    /**
     * 是否显示消息对方的名称
     */
    public enum SenderNameState {
        DEFAULT,
        /**
         * 显示消息对方的名称，
         */
        SHOW,
        /**
         * 不显示消息对方的名称
         */
        HIDE;
    }
}
