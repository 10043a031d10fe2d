/*
 * Holds a calendar entry sent as a chat message. The constructor tags the instance with the
 * calendar message-type constant through the inherited setter. Each field is then filled and read
 * through a plain getter and setter pair, with no validation and no derived values.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 日程消息
 *
 */
public class CalendarMessage extends IMMessage {

    /**
     * Time fields start at 0 and string fields at null until their setters run. Nothing ties the
     * start to the end, so both are stored exactly as given, in any order.
     */
    private long mDateStart;      // 开始时间
    private long mDateEnd;        // 结束时间
    private String mSummary;      // 主题
    private String mLocation;     // 地点
    private String mTrigger;      // 提醒
    private String mParticipant;  // 参与人
    private String mRemark;       // 备注
    private long mCalendarId;     // 日程id

    /**
     * Because the type is set here, a new instance reports the calendar type before any other
     * field is assigned.
     */
    public CalendarMessage() {
        setMsgType(IMConstant.Message.TYPE_CALENDAR);
    }

    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(long dateStart) {
        mDateStart = dateStart;
    }

    public long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(long dateEnd) {
        mDateEnd = dateEnd;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getTrigger() {
        return mTrigger;
    }

    public void setTrigger(String trigger) {
        mTrigger = trigger;
    }

    public String getParticipant() {
        return mParticipant;
    }

    public void setParticipant(String participant) {
        mParticipant = participant;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public long getCalendarId() {
        return mCalendarId;
    }

    public void setCalendarId(long calendarId) {
        mCalendarId = calendarId;
    }
}
