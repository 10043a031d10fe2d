package com.sankuai.xm.chatkit.msg.entity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Call record state. getCallDescription and isCallMsgUnread derive text and unread flags from it.
 */
public class ChatkitCallInfo {

    public static class CallMsgStatus {
        public static final int CONNECTED = 1;           // 连接建立
        public static final int HANGUP_BY_CALLER = 2;    // 发起方挂断
        public static final int HANGUP_BY_CALLEE = 3;    // 接收方挂断
        public static final int TIMEOUT = 4;             // 连接超时
        public static final int BUSY = 5;                // 接收方繁忙
    }

    /**
     * 3600000 ms, the point where the format switches from mm:ss to HH:mm:ss.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;

    private int mCallStatus;
    private long mCallDur;

    private boolean mHasCallback;

    public int getCallStatus() {
        return mCallStatus;
    }

    public void setCallStatus(int callStatus) {
        this.mCallStatus = callStatus;
    }

    public long getCallDur() {
        return mCallDur;
    }

    public void setCallDur(long callDur) {
        this.mCallDur = callDur;
    }

    public boolean hasCallback() {
        return mHasCallback;
    }

    public void setHasCallback(boolean hasCallback) {
        this.mHasCallback = hasCallback;
    }

    /**
     * 通话记录文本：
     * 已接通：通话时长 hh:mm:ss(以时间格式表示，如果时长小于一小时，则显示为 mm:ss)
     * 自己发起的未接通：已取消
     * 对方发起的未接通：对方已取消
     * 自己发起的被拒绝：对方已挂断
     * 对方发起的被拒绝：已挂断
     * 自己发起的超时：对方无应答
     * 对方发起的超时：对方已取消
     * 自己发起的被ban：对方忙
     * 对方发起的被ban：正忙
     * @param isCaller 是否主动发起方
     */
    public String getCallDescription(boolean isCaller) {
        // Stays null for any status not listed, including the default 0.
        String description = null;
        switch (mCallStatus) {
            case CallMsgStatus.CONNECTED:
                description = "通话时长 " + parseCallDur(mCallDur);
                break;
            case CallMsgStatus.HANGUP_BY_CALLER:
                description = isCaller ? "已取消" : "对方已取消";
                break;
            case CallMsgStatus.HANGUP_BY_CALLEE:
                description = isCaller ? "对方已挂断" : "已挂断";
                break;
            case CallMsgStatus.TIMEOUT:
                description = isCaller ? "对方无应答" : "对方已取消";
                break;
            case CallMsgStatus.BUSY:
                description = isCaller ? "对方忙" : "正忙";
                break;
        }
        return description;
    }

    /**
     * Formats a duration in ms as a clock time.
     */
    private String parseCallDur(long callDur) {
        SimpleDateFormat simpleDateFormat;
        if (callDur >= ONE_HOUR) {
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat("mm:ss");
        }
        // SimpleDateFormat applies the default zone. Subtracting its raw offset makes the result
        // read as a plain duration. Example: 65000 gives 01:05, and 3725000 gives 01:02:05.
        return simpleDateFormat.format(callDur - TimeZone.getDefault().getRawOffset());
    }

    /**
     * Only a caller hang-up or a timeout with no callback counts as unread. Every other status
     * reads as false.
     */
    public boolean isCallMsgUnread() {
        boolean isUnRead = false;
        if (!mHasCallback) {
            switch (mCallStatus) {
                case CallMsgStatus.HANGUP_BY_CALLER:
                case CallMsgStatus.TIMEOUT:
                    isUnRead = true;
                    break;
            }
        }
        return isUnRead;
    }
}
