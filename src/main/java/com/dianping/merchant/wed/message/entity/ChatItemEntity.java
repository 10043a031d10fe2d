/*
 * Turns a chat-history response into chat bubble entities, one for each element of its
 * MessageInfoDoList array. The shop and user names and avatars are read once from the top-level
 * object and copied onto each entry according to who sent it. A null object or a missing or empty
 * array gives an empty array rather than null.
 */
package com.dianping.merchant.wed.message.entity;

import com.dianping.archive.DPObject;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseEntity;

public class ChatItemEntity extends PullToRefreshListBaseEntity {

	public static final int MSG_TYPE_USER = 0;
	public static final int MSG_TYPE_SHOP = 1;

	/**
	 * Also serves as the sender type: MSG_TYPE_SHOP gets the shop's name and avatar, and any other
	 * value is treated as the user.
	 */
	public int messageStatus;

	public int id;

	public String message;

	public String name;

	public String updateTime;

	public String avatar;

	/**
	 * True for a message written on this device that the server has not yet confirmed;
	 * ChatItemLayout.setData sends such entries, and a successful reply clears the flag.
	 */
	public boolean local = false;

	public static ChatItemEntity[] from(DPObject object) {
		if (object == null) {
			return new ChatItemEntity[] {};
		}

		DPObject[] chats = object.getArray("MessageInfoDoList");

		if (chats == null || chats.length == 0) {
			return new ChatItemEntity[] {};
		}

		String shopAvatar = object.getString("ShopLogo");
		String userAvatar = object.getString("UserFace");
		String shopName = object.getString("ShopName");
		String userName = object.getString("UserName");

		ChatItemEntity[] entities = new ChatItemEntity[chats.length];

		for (int i = 0, length = chats.length; i < length; i++) {
			DPObject item = chats[i];
			entities[i] = new ChatItemEntity();
			entities[i].id = item.getInt("Id");
			entities[i].message = item.getString("Message");
			entities[i].messageStatus = item.getInt("MessageStatus");
			entities[i].updateTime = item.getString("UpdateTime");

			if (entities[i].messageStatus == MSG_TYPE_SHOP) {
				entities[i].name = shopName;
				entities[i].avatar = shopAvatar;
			} else {
				entities[i].name = userName;
				entities[i].avatar = userAvatar;
			}
		}

		return entities;
	}

}
