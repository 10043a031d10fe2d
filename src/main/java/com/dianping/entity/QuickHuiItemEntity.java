/*
 * Maps DPObject payment-message records into entities holding a detail URL, payment info, a title
 * and a time.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class QuickHuiItemEntity extends PullToRefreshListBaseEntity implements
        Serializable {

	public String payDatailInfoUrl;   //点评支付详情的Url
	public String payInfo;           //点评支付信息
	public String messageTitle;      //消息标题
	public String payTime;          //点评支付的时间

	/**
	 * Null or empty input gives a zero-length array; otherwise it returns one entity per record,
	 * in input order.
	 */
	public static QuickHuiItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new QuickHuiItemEntity[0];
		}

		QuickHuiItemEntity[] eventList = new QuickHuiItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject dpo = list[i];
			eventList[i] = new QuickHuiItemEntity();

			// The field is spelled payDatailInfoUrl while the key is PayDetailInfoUrl, so refer to
			// each by its own spelling.
			eventList[i].payDatailInfoUrl = dpo.getString("PayDetailInfoUrl");
			eventList[i].payInfo = dpo.getString("PayInfo");
			eventList[i].messageTitle = dpo.getString("MessageTitle");
			eventList[i].payTime = dpo.getString("PayTime");
		}
		return eventList;
	}
}
