/*
 * Maps an array of server objects into message-category rows, copying only the unread count, the
 * latest message text and the update time. A null or empty input gives an empty array.
 */
package com.dianping.merchant.wed.message.entity;

import com.dianping.archive.DPObject;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseEntity;

public class MessageItemEntity extends PullToRefreshListBaseEntity {

	private static final long serialVersionUID = -8852741132765963558L;

	/**
	 * Not filled by from; MessageItemLayout receives its title and icon through setTitle and
	 * setIcon, not through this entity.
	 */
	public String title;

	public int iconRes;

	public int unReadNumber;

	public String message;

	public String updateTime;

	public static MessageItemEntity[] from(DPObject[] objects) {
		if (objects == null || objects.length == 0) {
			return new MessageItemEntity[] {};
		}

		MessageItemEntity[] entities = new MessageItemEntity[objects.length];

		for (int i = 0, length = objects.length; i < length; i++) {
			DPObject object = objects[i];
			entities[i] = new MessageItemEntity();
			entities[i].unReadNumber = object.getInt("UnReadNum");
			entities[i].message = object.getString("Message");
			entities[i].updateTime = object.getString("UpdateTime");
		}

		return entities;
	}

}
