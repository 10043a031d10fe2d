package com.sankuai.xm.ui.entity;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.io.Serializable;

/**
 * UI ChatList Entity
 * 
 * 
 */
public class UIChatlistInfo implements Serializable {
	/**
	 * 格式
	 */
	public int chatFormat = 0;
	/**
	 * 单人聊天ID，群聊ID，公共账号ID
	 */
	/** 会话id */
	public long chatId = 0;
	/** 会话类型 */
	public short channel;
	/** 未读消息数 */
	public int unread;
	/** 是否设置了提醒 true:提醒 false:不提醒 默认为true */
	public boolean notify = true;
	/** 消息体 */
	public IMMessage body = null;
	/** 时间 */
	public long stamp = 0;
	/** 会话顶部标记 */
	public boolean topDialog;

	/** 会话摘要 */
	public String contentSummary;
	/** 消息UUID */
	public String msgUuid = "";
	/** 消息发送者 */
	public long sender = 0;
	/** 消息类型 */
	public int msgType = 0;
	/** 消息状态 */
	public int msgStatus = 0;
	/** 发送者昵称 */
	public String fromNick = "";
	/** 消息附加信息 */
	public String extension = "";
	/** 公共账号ID */
	public long pub_kf_uid;
	/** 公共账号Appid */
	public short peerAppid = 0;
	/** 群聊名称 */
	public String groupName = "";
}
