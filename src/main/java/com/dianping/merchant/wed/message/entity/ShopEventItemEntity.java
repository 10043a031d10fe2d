/*
 * Maps an array of shop event objects into list entities, copying each event's id, title, link and
 * dates as strings, in input order. A null or empty input yields an empty array, and
 * ShopEventItemLayout.setData shows the dates and title behind fixed labels.
 */
package com.dianping.merchant.wed.message.entity;

import com.dianping.archive.DPObject;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class ShopEventItemEntity extends PullToRefreshListBaseEntity
		implements Serializable{

	private static final long serialVersionUID = 2389466161091722535L;

	/**
	 * Raw date string; ShopEventItemLayout passes it through RelativeDateFormat.format before
	 * showing it.
	 */
	public String updateDate;

	public String eventId;

	public String eventTitle;

	public String eventDate;

	public String expirationDate;

	public String auditExpirationDate;
	
	public String eventUrl;
	
	public static ShopEventItemEntity[] from(DPObject[] objects) {
		if(objects == null||objects.length == 0) {
			return new ShopEventItemEntity[]{};
		}
		
		ShopEventItemEntity[] entities = new ShopEventItemEntity[objects.length];
		
		for(int i = 0,length = objects.length; i<length;i++) {
			DPObject object = objects[i];
			entities[i] = new ShopEventItemEntity();
			entities[i].updateDate = object.getString("UpdateDate");
			entities[i].eventId = object.getString("EventId");
			entities[i].eventTitle = object.getString("EventTitle");
			entities[i].eventDate = object.getString("EventDate");
			entities[i].expirationDate = object.getString("ExpirationDate");
			entities[i].auditExpirationDate = object.getString("AuditExpirationDate");
			entities[i].eventUrl= object.getString("EventUrl");
		}
		return entities;
	}
	
}
