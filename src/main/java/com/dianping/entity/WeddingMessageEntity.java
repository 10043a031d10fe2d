/*
 * Maps DPObject message records into entities holding a title, a time, a body and a URL, using the
 * same Msg-prefixed keys as SystemNoticeItemEntity.messageFrom.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class WeddingMessageEntity extends PullToRefreshListBaseEntity implements
		Serializable {

	public String msgTitle;

	public String msgTime;

	public String msgBody;

	public String msgUrl;

	/**
	 * Null or empty input gives a zero-length array; msgTime is filled from the MsgTimeStr key.
	 */
	public static WeddingMessageEntity[] from(DPObject[] list) {

		if (list == null || list.length == 0) {
			return new WeddingMessageEntity[0];
		}

		WeddingMessageEntity[] newList = new WeddingMessageEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject message = list[i];
			newList[i] = new WeddingMessageEntity();
			newList[i].msgTime = message.getString("MsgTimeStr");
			newList[i].msgTitle = message.getString("MsgTitle");
			newList[i].msgBody = message.getString("MsgBody");
			newList[i].msgUrl = message.getString("MsgURL");
		}

		return newList;
	}
}
