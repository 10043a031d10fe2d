/*
 * Builds notice entities from DPObject records in two key layouts. from reads TimeStr, Title,
 * Summary and Clickurl, while messageFrom reads Msg-prefixed keys into the same four fields. Both
 * return a zero-length array for null or empty input.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class SystemNoticeItemEntity extends PullToRefreshListBaseEntity
		implements Serializable {

	private static final long serialVersionUID = 602524429049879618L;
	public String title;
	public String clickurl;
	public String timeStr;
	public String summary;

	/**
	 * Summary fills summary, and Clickurl, with this casing, fills clickurl.
	 */
	public static SystemNoticeItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new SystemNoticeItemEntity[0];
		}

		SystemNoticeItemEntity[] messageList = new SystemNoticeItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject messageItem = list[i];
			messageList[i] = new SystemNoticeItemEntity();

			messageList[i].timeStr = messageItem.getString("TimeStr");
			messageList[i].title = messageItem.getString("Title");
			messageList[i].summary = messageItem.getString("Summary");
			messageList[i].clickurl = messageItem.getString("Clickurl");
		}
		return messageList;
	}

	/**
	 * Use this mapper for records keyed MsgTimeStr, MsgTitle, MsgBody and MsgURL; each mapper
	 * reads only its own set of keys, so the choice must match the record layout.
	 */
	public static SystemNoticeItemEntity[] messageFrom(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new SystemNoticeItemEntity[0];
		}

		SystemNoticeItemEntity[] messageList = new SystemNoticeItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject messageItem = list[i];
			messageList[i] = new SystemNoticeItemEntity();

			messageList[i].timeStr = messageItem.getString("MsgTimeStr");
			messageList[i].title = messageItem.getString("MsgTitle");
			messageList[i].summary = messageItem.getString("MsgBody");
			messageList[i].clickurl = messageItem.getString("MsgURL");
		}
		return messageList;
	}
}
