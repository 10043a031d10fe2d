/*
 * Maps an array of system notice objects into entities holding a title, summary, link and time
 * string, one per element and in order; a null or empty input gives an empty array.
 */
package com.dianping.merchant.wed.message.entity;

import com.dianping.archive.DPObject;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class SystemNoticeItemEntity extends PullToRefreshListBaseEntity
		implements Serializable {

	private static final long serialVersionUID = 602524429049879618L;

	public String title;

	public String summary;

	/**
	 * When TextUtils.isEmpty reports this empty, SystemNoticeItemLayout hides its link view.
	 */
	public String clickurl;

	public String timeStr;

	public static SystemNoticeItemEntity[] from(DPObject[] objects) {
		if (objects == null || objects.length == 0) {
			return new SystemNoticeItemEntity[] {};
		}

		SystemNoticeItemEntity[] entities = new SystemNoticeItemEntity[objects.length];

		for (int i = 0, length = objects.length; i < length; i++) {
			DPObject object = objects[i];
			entities[i] = new SystemNoticeItemEntity();
			entities[i].timeStr = object.getString("TimeStr");
			entities[i].title = object.getString("Title");
			entities[i].summary = object.getString("Summary");
			entities[i].clickurl = object.getString("Clickurl");
		}
		return entities;
	}

}
