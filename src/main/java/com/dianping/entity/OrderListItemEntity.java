/*
 * Converts DPObject order records into entities; the array version reuses the single-record mapper
 * for each element.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

public class OrderListItemEntity extends PullToRefreshListBaseEntity {

    public int shopId;
    public int orderId;
    public String shopName;
    public String customerPhone;
    public String customerName;
    public String remark;
    public String orderStatus;
    public String orderStatusId;
    public String lastUpdateTime;
    public String createTime;
    public String bookingType;
    


    /**
     * Returns null for a null record; otherwise it copies each field by its key, reading the ids
     * as ints and everything else as strings.
     */
    public static OrderListItemEntity from(DPObject itemDpo){
    	if( itemDpo == null ){
			return null;
		}
    	OrderListItemEntity item = new OrderListItemEntity();
    	item.shopId = itemDpo.getInt("ShopId");
    	item.shopName = itemDpo.getString("ShopFullName");
    	item.remark = itemDpo.getString("Remark");
    	// Keys are spelled as the data spells them: Orderstatus and OrderstatusId with this
    	// casing, CreatTime for createTime, and ShopFullName for shopName.
    	item.orderStatus = itemDpo.getString("Orderstatus");
    	item.orderStatusId = itemDpo.getString("OrderstatusId");
    	item.customerPhone = itemDpo.getString("CustomerPhone");
    	item.customerName = itemDpo.getString("CustomerName");
    	item.lastUpdateTime = itemDpo.getString("LastUpdateTime");
    	item.createTime = itemDpo.getString("CreatTime");
    	item.bookingType = itemDpo.getString("BookingType");
    	item.orderId = itemDpo.getInt("OrderId");
		return item;
    }

	public static OrderListItemEntity[] from(DPObject[] list) {
		if (list == null || list.length == 0) {
			return new OrderListItemEntity[0];
		}

		OrderListItemEntity[] orderList = new OrderListItemEntity[list.length];
		for (int i = 0, j = list.length; i < j; i++) {
			DPObject itemDpo = list[i];
			// A null element in the input yields a null entry in the result, because
			// from(DPObject) returns null for it; a null or empty array gives a zero-length array.
			orderList[i] = from(itemDpo);
		}
		return orderList;
	}
}
