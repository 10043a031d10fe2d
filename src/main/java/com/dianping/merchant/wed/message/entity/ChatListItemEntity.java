/*
 * Maps an array of conversation summaries from the server into list-row entities, one per element
 * and in input order, copying the user, shop, last-message and unread-count fields by key. A null
 * or empty input gives an empty array rather than null, and ChatListItemLayout.setData displays
 * each result.
 */
package com.dianping.merchant.wed.message.entity;

import com.dianping.archive.DPObject;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class ChatListItemEntity extends PullToRefreshListBaseEntity implements
		Serializable {

	private static final long serialVersionUID = -4685140183583052462L;

	public String userId;

	public String shopId;

	public String userFace;

	public String userName;

	public String lastMessage;

	public String lastMessageTimeStr;

	public String fromShop;
	
	/**
	 * Drives the badge in ChatListItemLayout: zero or below hides it, and 100 or more shows as
	 * 99+.
	 */
	public int unReadNum;

	public static ChatListItemEntity[] from(DPObject[] objects) {
		if (objects == null || objects.length == 0) {
			return new ChatListItemEntity[] {};
		}

		ChatListItemEntity[] entities = new ChatListItemEntity[objects.length];

		for (int i = 0, length = objects.length; i < length; i++) {
			DPObject object = objects[i];
			entities[i] = new ChatListItemEntity();
			entities[i].userId = object.getString("UserId");
			entities[i].shopId = object.getString("ShopId");
			entities[i].userFace = object.getString("UserFace");
			entities[i].userName = object.getString("UserName");
			entities[i].lastMessageTimeStr = object
					.getString("LastMessgeTimeStr");
			entities[i].lastMessage = object.getString("LastMessge");
			entities[i].fromShop = object.getString("FromShop");
			entities[i].unReadNum = object.getInt("UnReadNum");
		}

		return entities;
	}

}
