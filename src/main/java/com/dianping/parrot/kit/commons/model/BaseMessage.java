/*
 * Models a chat message as a fluent builder: every setter stores one field and returns the same
 * object, and subclasses override setters to narrow the return type. A message can carry child
 * "tip" messages, each with an integer order, which can be sorted and looked up by order. Its
 * concrete type is resolved through the MessageTypeProxy singleton. Its translator comes from
 * BellKit by a fixed index. Equality depends only on messageId.
 */
package com.dianping.parrot.kit.commons.model;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.MessageTypeProxy;
import com.dianping.parrot.kit.commons.interfaces.IBaseMessage;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;
import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base chat message to represent the basic behaviour of message.
 */
public class BaseMessage implements IBaseMessage {

    public static int[] orders = new int[]{-2, -1, 1, 2};
    /**
     * Tips are owned by this message and returned by getTips as the live list, not a copy.
     */
    protected List<BaseMessage> tips = new ArrayList<>();
    /**
     * Defaults to true. Only the isCreateTips setter changes it, and getIsCreateTip reads it.
     */
    protected boolean isCreateTips = true;
    protected String messageId;
    protected String selfId; // 己方Id
    protected String selfName; // 己方名字
    protected String selfAvatar; // 己方头像
    protected String peerId; // 对方Id,群ID
    protected String peerName; // 对方名字
    protected String peerAvatar; // 对方头像
    protected String messageSummary; // 消息摘要
    protected String messageBody; // 消息内容
    protected SendStatus sendStatus; // 消息发送状态
    protected IMsgType messageType; // 消息类型
    protected boolean isSender;
    protected String jumpUrl;  //跳转URL
    protected String telNo; //人工客服电话
    protected int rangeTime; //间隙时间
    protected int order; //顺序
    protected String dateTime;
    protected PicassoInput picassoInput;
    protected String jsName;
    protected PicassoVCInput picassoVCInput;
    protected String illicitUrl;
    protected boolean isRead = false;

    public static BaseMessage build() {
        return new BaseMessage();
    }

    /**
     * This is a linear scan that returns the first tip whose order matches. It returns null when
     * there are no tips or no match. With duplicate orders, the earliest-added tip wins unless
     * sortTips has reordered them.
     */
    public BaseMessage getTipByOrder(int order) {
        if (tips == null || tips.size() <= 0)
            return null;
        for (BaseMessage message : tips) {
            if (message.getOrder() == order)
                return message;
        }
        return null;
    }

    public boolean isRead() {
        return isRead;
    }

    public BaseMessage setRead(boolean read) {
        this.isRead = read;
        return this;
    }

    public enum SendStatus {
        SEND_GOING,
        SEND_SUCCEED,
        SEND_FAILED,
        SEND_ILLEGAL,
        SEND_SENSITIVE
    }

    /**
     * Like every setter below, this returns this so calls can chain, as in
     * build().messageId("m1").isSender(true).
     */
    public BaseMessage illicitUrl(String illicitUrl) {
        this.illicitUrl = illicitUrl;
        return this;
    }

    public BaseMessage isCreateTips(boolean isCreateTips) {
        this.isCreateTips = isCreateTips;
        return this;
    }

    public BaseMessage picassoInput(PicassoInput input) {
        this.picassoInput = input;
        return this;
    }

    public BaseMessage picassoVCInput(PicassoVCInput input) {
        this.picassoVCInput = input;
        return this;
    }

    public BaseMessage jsName(String name) {
        jsName = name;
        return this;
    }

    public BaseMessage order(int order) {
        this.order = order;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public BaseMessage rangeTime(int time) {
        this.rangeTime = time;
        return this;
    }

    public BaseMessage telNo(String telNo) {
        this.telNo = telNo;
        return this;
    }

    public BaseMessage jumpUrl(String url) {
        this.jumpUrl = url;
        return this;
    }

    public BaseMessage messageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public BaseMessage selfId(String selfId) {
        this.selfId = selfId;
        return this;
    }

    public BaseMessage selfName(String selfName) {
        this.selfName = selfName;
        return this;
    }

    public BaseMessage selfAvatar(String selfAvatar) {
        this.selfAvatar = selfAvatar;
        return this;
    }

    public BaseMessage peerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    public BaseMessage peerName(String peerName) {
        this.peerName = peerName;
        return this;
    }

    public BaseMessage peerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
        return this;
    }

    public BaseMessage dateTime(String date) {
        this.dateTime = date;
        return this;
    }

    public BaseMessage messageSummary(String summary) {
        this.messageSummary = summary;
        return this;
    }

    public BaseMessage messageBody(String body) {
        this.messageBody = body;
        return this;
    }

    public BaseMessage sendStatus(SendStatus status) {
        this.sendStatus = status;
        return this;
    }

    public BaseMessage messageType(IMsgType messageType) {
        this.messageType = messageType;
        return this;
    }

    public BaseMessage isSender(boolean isSender) {
        this.isSender = isSender;
        return this;
    }

    public String getIllicitUrl() {
        return this.illicitUrl;
    }

    public boolean getIsCreateTip() {
        return this.isCreateTips;
    }

    public PicassoInput getPicassoInput() {
        return this.picassoInput;
    }

    public String getJsName() {
        return this.jsName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getSelfAvatar() {
        return selfAvatar;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public String getPeerAvatar() {
        return peerAvatar;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getMessageSummary() {
        return messageSummary;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public IMsgType getMessageType() {
        return this.messageType;
    }

    public PicassoVCInput getPicassoVCInput() {
        return this.picassoVCInput;
    }

    public boolean isSender() {
        return isSender;
    }

    /**
     * The stored messageType is only a key here; the proxy singleton maps it to the registered
     * type, which may be null.
     */
    public IMsgType getRealType() {
        return MessageTypeProxy.getInstence().get(messageType);
    }

    /**
     * Falls back to "0" when the proxy has no match for the stored type.
     */
    public String getType() {
        return getRealType() != null ? getRealType().getType() : "0";
    }

    @Override
    public IMessageTranslator getTranslate() {
        // Base messages use translator index 0; subclasses override this to select a different
        // translator.
        return BellKit.getInstance().getTranslate(0);
    }

    /**
     * No duplicate or null check is made, so the same tip can be added twice.
     */
    public BaseMessage addTip(BaseMessage tip) {
        tips.add(tip);
        return this;
    }

    public List<BaseMessage> getTips() {
        return this.tips;
    }

    /**
     * Sorts the tips ascending by order; for example, orders 2, -1, 1 become -1, 1, 2.
     * Collections.sort is stable, so tips with equal order keep their insertion order.
     */
    public void sortTips() {
        if (tips != null && !tips.isEmpty())
            Collections.sort(tips, new Comparator<BaseMessage>() {
                @Override
                public int compare(BaseMessage lhs, BaseMessage rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
    }

    /**
     * Equality rests on messageId alone. A message with no id equals no other message.
     */
    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof BaseMessage && this.messageId != null && this.messageId.equals(((BaseMessage) object).getMessageId());
    }


}
