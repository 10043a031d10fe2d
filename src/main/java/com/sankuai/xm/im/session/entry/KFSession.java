/*
 * Adds to Session the conversation state held in the fields below: transfer and
 * transfer-authorization flags, start, end and first-message times, the chat index id used for
 * server reads, the overtime prompt flag and a close type. Every member is a plain getter or
 * setter with no validation, so nothing checks that start precedes end or that times are set at
 * all.
 */
package com.sankuai.xm.im.session.entry;

public class KFSession extends Session {

    private boolean isTransfer;// 是否有转接
    private long endTime;// 结束会话时间
    private long startTime;// 开始会话时间
    private long msgStartTime;// 第一条客户消息开始时间
    private long kfChatID;// 会话索引id用来读取服务端消息时使用
    private boolean willOvertime;//是否显示超时提示框
    private int closeType; //会话关闭类型
    private boolean isTransferChatRead; //转接授权

    public long getMsgStartTime() {
        return msgStartTime;
    }

    public void setMsgStartTime(long msgStartTime) {
        this.msgStartTime = msgStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getKfChatID() {
        return kfChatID;
    }

    public void setKfChatID(long kfChatID) {
        this.kfChatID = kfChatID;
    }

    /**
     * The transfer flag follows boolean bean naming, so its setter is setTransfer rather than
     * setIsTransfer.
     */
    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public boolean isWillOvertime() {
        return willOvertime;
    }

    public void setWillOvertime(boolean willOvertime) {
        this.willOvertime = willOvertime;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public boolean isTransferChatRead() {
        return isTransferChatRead;
    }

    public void setTransferChatRead(boolean transferChatRead) {
        isTransferChatRead = transferChatRead;
    }
}
