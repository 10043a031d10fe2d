/*
 * Maps DPObject marketing-event records into entities holding status, dates, id, title and a
 * detail URL, each read as a string by its key name.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class MarkingEventItemEntity extends PullToRefreshListBaseEntity
		implements Serializable {

	public String status;
	public String updateDate;
	public String eventId;
	public String eventTitle;
	public String eventDate;
	public String expirationDate;
	public String auditExpirationDate;
	public String  eventUrl;

	/**
	 * Returns a zero-length array, not null, when the input is null or empty; otherwise it returns
	 * one new entity per record, in input order.
	 */
	public static MarkingEventItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new MarkingEventItemEntity[0];
		}

		MarkingEventItemEntity[] eventList = new MarkingEventItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject dpo = list[i];
			eventList[i] = new MarkingEventItemEntity();

			eventList[i].status = dpo.getString("Status");
			eventList[i].updateDate = dpo.getString("UpdateDate");
			eventList[i].eventId = dpo.getString("EventId");
			eventList[i].eventTitle = dpo.getString("EventTitle");
			eventList[i].eventDate = dpo.getString("EventDate");
			eventList[i].expirationDate = dpo.getString("ExpirationDate");
			eventList[i].auditExpirationDate = dpo
					.getString("AuditExpirationDate");
			eventList[i].eventUrl = dpo
					.getString("EventUrl");// 标记营销活动详情的Url
		}
		return eventList;
	}
}
