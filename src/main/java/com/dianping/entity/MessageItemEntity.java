/*
 * Maps DPObject message records into entities carrying an unread count, the message text, a time,
 * a target URL, a label, a picture URL and a title.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

public class MessageItemEntity extends PullToRefreshListBaseEntity {

	private static final long serialVersionUID = -8852741132765963558L;
	
	public int unReadNumber;
	public String message;
	public String updateTime;
	public String urlTo;
	public String gaStr;
	public String picUrl;
	public String title;

	/**
	 * Null or empty input gives a zero-length array; otherwise it returns one entity per record,
	 * in input order.
	 */
	public static MessageItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new MessageItemEntity[0];
		}

		MessageItemEntity[] messageList = new MessageItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject messageItem = list[i];
			messageList[i] = new MessageItemEntity();

			// Some field names differ from their keys: unReadNumber comes from UnReadNum, urlTo
			// from SkipUrl and gaStr from GaLabel.
			messageList[i].unReadNumber = messageItem.getInt("UnReadNum");
			messageList[i].message = messageItem.getString("Message");
			messageList[i].updateTime = messageItem.getString("UpdateTime");
			messageList[i].urlTo = messageItem.getString("SkipUrl");
			messageList[i].gaStr = messageItem.getString("GaLabel");
			messageList[i].picUrl = messageItem.getString("PicUrl");
			messageList[i].title = messageItem.getString("Title");
		}
		return messageList;
	}
}
