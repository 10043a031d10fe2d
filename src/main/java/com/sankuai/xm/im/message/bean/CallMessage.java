/*
 * Describes a phone-call record delivered as a message. The constructor tags it with the call
 * message-type constant through the inherited setter. Callers fill in the caller and callee ids,
 * roles, status, type and timing through getter and setter pairs. No method computes one field
 * from another, so the timestamps and duration agree only if the code that builds the message sets
 * them that way.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 电话消息
 *
 */
public class CallMessage extends IMMessage {

    /**
     * Unset numeric fields read back as 0, and the callback flag reads back as false.
     */
    private long mCallUid;         // 主叫uid
    private long mCallPeerUid;     // 被叫uid
    private int mRoles;            // 角色
    private int mCallStatus;       // 通话状态
    private int mCallType;         // 通话类型
    private long mStartCallTs;     // 发起时间
    private long mStartTalkTs;     // 接通时间
    private long mEndTs;           // 结束时间
    /**
     * The duration is stored as given rather than derived from the talk-start and end timestamps.
     * Changing those timestamps later leaves this value as it was.
     */
    private long mCallDur;         // 通话时长
    private boolean mHasCallback;  // 是否可回拨

    public CallMessage() {
        setMsgType(IMConstant.Message.TYPE_CALL);
    }

    public long getCallUid() {
        return mCallUid;
    }

    public void setCallUid(long callUid) {
        mCallUid = callUid;
    }

    public long getCallPeerUid() {
        return mCallPeerUid;
    }

    public void setCallPeerUid(long callPeerUid) {
        mCallPeerUid = callPeerUid;
    }

    public int getRoles() {
        return mRoles;
    }

    public void setRoles(int roles) {
        mRoles = roles;
    }

    public int getCallStatus() {
        return mCallStatus;
    }

    public void setCallStatus(int callStatus) {
        mCallStatus = callStatus;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public long getStartCallTs() {
        return mStartCallTs;
    }

    public void setStartCallTs(long startCallTs) {
        mStartCallTs = startCallTs;
    }

    public long getStartTalkTs() {
        return mStartTalkTs;
    }

    public void setStartTalkTs(long startTalkTs) {
        mStartTalkTs = startTalkTs;
    }

    public long getEndTs() {
        return mEndTs;
    }

    public void setEndTs(long endTs) {
        mEndTs = endTs;
    }

    public long getCallDur() {
        return mCallDur;
    }

    public void setCallDur(long callDur) {
        mCallDur = callDur;
    }

    /**
     * Returns false for a new instance until the setter is called.
     */
    public boolean isHasCallback() {
        return mHasCallback;
    }

    public void setHasCallback(boolean hasCallback) {
        mHasCallback = hasCallback;
    }
}
