/*
 * Maps DPObject shop-event records into entities holding update, event, expiration and
 * audit-expiration dates, an id, a title and a URL, each read as a string.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class ShopEventItemEntity extends PullToRefreshListBaseEntity implements Serializable {

	private static final long serialVersionUID = 2389466161091722535L;
	
	public String updateDate;
	public String eventId;
	public String eventTitle;
	public String eventDate;
	public String expirationDate;
	public String auditExpirationDate;
	public String eventUrl;

	/**
	 * Returns a zero-length array for null or empty input, and otherwise new entities in input
	 * order; its fields match those of MarkingEventItemEntity except that there is no status.
	 */
	public static ShopEventItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new ShopEventItemEntity[0];
		}

		ShopEventItemEntity[] messageList = new ShopEventItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject EventItem = list[i];
			messageList[i] = new ShopEventItemEntity();

			messageList[i].updateDate = EventItem.getString("UpdateDate");
			messageList[i].eventId = EventItem.getString("EventId");
			messageList[i].eventTitle = EventItem.getString("EventTitle");
			messageList[i].eventDate = EventItem.getString("EventDate");
			messageList[i].expirationDate = EventItem.getString("ExpirationDate");
			messageList[i].auditExpirationDate = EventItem.getString("AuditExpirationDate");
			messageList[i].eventUrl = EventItem.getString("EventUrl");
		}
		return messageList;
	}
}
