/*
 * Root bean for every message, holding routing, session, timing and state values. Each field is
 * mapped by the tinyorm Column annotation to a column of the same name, with msgUuid as the
 * primary key. The getters and setters read and write fields with no checks. copyTo copies every
 * annotated field into another instance so subclasses can extend it. Numbers start at 0, receipt
 * at false and strings at null until set.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.base.tinyorm.Column;

/**
 * 消息根类
 *
 * 所有消息共有的路由、会话和状态字段; 字段即消息表和会话表的列, 以 msgUuid 为键
 *
 */
public class Message {

    /**
     * Stays 0 until a server id is set; rows are keyed by msgUuid, not by this id.
     */
    @Column(name = "msgId")
    protected long mMsgId = 0;          // 服务端消息id
    /**
     * This is the only primaryKey column, so a stored row is identified by this uuid; it starts as
     * null.
     */
    @Column(name = "msgUuid", primaryKey = true)
    protected String mMsgUuid;          // 客户端消息uuid
    /**
     * LinkMessage, TextMessage and the other typed beans set this in their constructors; a bare
     * Message keeps 0.
     */
    @Column(name = "msgType")
    protected int mMsgType = 0;         // 消息类型
    @Column(name = "category")
    protected int mCategory = 0;        // 会话类型: 1单聊 2群聊 3公众号 ...
    @Column(name = "pubCategory")
    protected int mPubCategory = 0;     // 公众号子类型
    /**
     * chatId, peerUid, category, peerAppId and channel together name the session; SyncRead
     * rebuilds a SessionId from the same five values.
     */
    @Column(name = "chatId")
    protected long mChatId = 0;         // 会话id
    @Column(name = "peerUid")
    protected long mPeerUid = 0;        // 公众号会话中的对端uid
    @Column(name = "peerAppId")
    protected short mPeerAppId = 0;     // 对端appId
    /**
     * Sender and receiver of the message, each paired with the app id field of the same side
     * below.
     */
    @Column(name = "fromUid")
    protected long mFromUid = 0;
    @Column(name = "toUid")
    protected long mToUid = 0;
    @Column(name = "fromAppId")
    protected short mFromAppId = 0;
    @Column(name = "toAppId")
    protected short mToAppId = 0;
    @Column(name = "fromName")
    protected String mFromName;
    @Column(name = "groupName")
    protected String mGroupName;        // 群聊名称
    @Column(name = "channel")
    protected short mChannel = 0;
    /**
     * HistoryController sorts history results by this value, oldest first.
     */
    @Column(name = "cts")
    protected long mCts = 0;            // 客户端时间戳
    @Column(name = "sts")
    protected long mSts = 0;            // 服务端时间戳
    @Column(name = "seqId")
    protected long mSeqId = 0;
    @Column(name = "clusterId")
    protected String mClusterId;
    @Column(name = "msgStatus")
    protected int mMsgStatus = 0;
    @Column(name = "fileStatus")
    protected int mFileStatus = 0;
    @Column(name = "direction")
    protected int mDirection = 0;
    @Column(name = "receipt")
    protected boolean mReceipt = false;
    @Column(name = "extension")
    protected String mExtension;        // 扩展字段(JSON)

    public long getMsgId() { return mMsgId; }
    public void setMsgId(long msgId) { mMsgId = msgId; }
    public String getMsgUuid() { return mMsgUuid; }
    public void setMsgUuid(String msgUuid) { mMsgUuid = msgUuid; }
    public int getMsgType() { return mMsgType; }
    public void setMsgType(int msgType) { mMsgType = msgType; }
    public int getCategory() { return mCategory; }
    public void setCategory(int category) { mCategory = category; }
    public int getPubCategory() { return mPubCategory; }
    public void setPubCategory(int pubCategory) { mPubCategory = pubCategory; }
    public long getChatId() { return mChatId; }
    public void setChatId(long chatId) { mChatId = chatId; }
    public long getPeerUid() { return mPeerUid; }
    public void setPeerUid(long peerUid) { mPeerUid = peerUid; }
    public short getPeerAppId() { return mPeerAppId; }
    public void setPeerAppId(short peerAppId) { mPeerAppId = peerAppId; }
    public long getFromUid() { return mFromUid; }
    public void setFromUid(long fromUid) { mFromUid = fromUid; }
    public long getToUid() { return mToUid; }
    public void setToUid(long toUid) { mToUid = toUid; }
    public short getFromAppId() { return mFromAppId; }
    public void setFromAppId(short fromAppId) { mFromAppId = fromAppId; }
    public short getToAppId() { return mToAppId; }
    public void setToAppId(short toAppId) { mToAppId = toAppId; }
    public String getFromName() { return mFromName; }
    public void setFromName(String fromName) { mFromName = fromName; }
    public String getGroupName() { return mGroupName; }
    public void setGroupName(String groupName) { mGroupName = groupName; }
    public short getChannel() { return mChannel; }
    public void setChannel(short channel) { mChannel = channel; }
    public long getCts() { return mCts; }
    public void setCts(long cts) { mCts = cts; }
    public long getSts() { return mSts; }
    public void setSts(long sts) { mSts = sts; }
    public long getSeqId() { return mSeqId; }
    public void setSeqId(long seqId) { mSeqId = seqId; }
    public String getClusterId() { return mClusterId; }
    public void setClusterId(String clusterId) { mClusterId = clusterId; }
    public int getMsgStatus() { return mMsgStatus; }
    public void setMsgStatus(int msgStatus) { mMsgStatus = msgStatus; }
    public int getFileStatus() { return mFileStatus; }
    public void setFileStatus(int fileStatus) { mFileStatus = fileStatus; }
    public int getDirection() { return mDirection; }
    public void setDirection(int direction) { mDirection = direction; }
    public boolean isReceipt() { return mReceipt; }
    public void setReceipt(boolean receipt) { mReceipt = receipt; }
    public String getExtension() { return mExtension; }
    public void setExtension(String extension) { mExtension = extension; }

    /**
     * 拷贝消息体内容
     * @param message 目标消息体
     */
    public void copyTo(Message message) {
        // Copies field by field into the target and overwrites all 24 of its column values,
        // including with 0 or null. Strings are shared as references. A field added above is lost
        // in copies unless it is also assigned here.
        message.mMsgId = mMsgId;
        message.mMsgUuid = mMsgUuid;
        message.mMsgType = mMsgType;
        message.mCategory = mCategory;
        message.mPubCategory = mPubCategory;
        message.mChatId = mChatId;
        message.mPeerUid = mPeerUid;
        message.mPeerAppId = mPeerAppId;
        message.mFromUid = mFromUid;
        message.mToUid = mToUid;
        message.mFromAppId = mFromAppId;
        message.mToAppId = mToAppId;
        message.mFromName = mFromName;
        message.mGroupName = mGroupName;
        message.mChannel = mChannel;
        message.mCts = mCts;
        message.mSts = mSts;
        message.mSeqId = mSeqId;
        message.mClusterId = mClusterId;
        message.mMsgStatus = mMsgStatus;
        message.mFileStatus = mFileStatus;
        message.mDirection = mDirection;
        message.mReceipt = mReceipt;
        message.mExtension = mExtension;
    }
}
