/*
 * Maps DPObject new-order messages into entities. Each string field is normalized so that a value
 * TextUtils reports as empty is stored as "", while the order type stays a raw int.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;

public class NewOrderMsgEntity extends PullToRefreshListBaseEntity implements
        Serializable {

    private static final long serialVersionUID = 6002524429049879618L;

    public String msgTitle; // 订单标题
    public String customerInfo; // 顾客姓名、到店时间等信息
    public String payAmount; // 预付金额
    public String payType; // 支付方式
    public String msgURL; // 跳转到通知单详情的地址
    public String msgTimeStr; // 消息时间
    public String origin; // 订单来源
    public String orderTypeColor; // 订单类型颜色
    public String orderTypeText; // 订单类型文字标签
    public int orderType; //订单类型

    /**
     * Returns a zero-length array for null or empty input; otherwise it returns one new entity per
     * record, in input order.
     */
    public static NewOrderMsgEntity[] from(DPObject[] list) {
        if (list == null || list.length == 0) {
            return new NewOrderMsgEntity[0];
        }

        NewOrderMsgEntity[] newList = new NewOrderMsgEntity[list.length];
        for (int i = 0, j = list.length; i < j; i++) {
            DPObject message = list[i];
            newList[i] = new NewOrderMsgEntity();
            // Each key is read twice, once for the emptiness test and once for the stored value;
            // when TextUtils.isEmpty reports the value empty, "" is stored in its place.
            newList[i].msgTimeStr = TextUtils.isEmpty(message.getString("MsgTimeStr")) ? "" : message.getString("MsgTimeStr");
            newList[i].msgTitle = TextUtils.isEmpty(message.getString("MsgTitle")) ? "" : message.getString("MsgTitle");
            newList[i].customerInfo = TextUtils.isEmpty(message.getString("CustomerInfo")) ? "" : message.getString("CustomerInfo");
            newList[i].msgURL = TextUtils.isEmpty(message.getString("MsgURL")) ? "" : message.getString("MsgURL");
            newList[i].payAmount = TextUtils.isEmpty(message.getString("PayAmount")) ? "" : message.getString("PayAmount");
            // The origin field is filled from the BookingType key.
            newList[i].origin = TextUtils.isEmpty(message.getString("BookingType")) ? "" : message.getString("BookingType");
            newList[i].orderTypeColor = TextUtils.isEmpty(message.getString("OrderTypeColor")) ? "" : message.getString("OrderTypeColor");
            newList[i].orderTypeText = TextUtils.isEmpty(message.getString("OrderTypeText")) ? "" : message.getString("OrderTypeText");
            newList[i].payType = TextUtils.isEmpty(message.getString("PayType")) ? "" : message.getString("PayType");
            // Unlike the string fields above, this int is stored exactly as read, with no
            // defaulting step.
            newList[i].orderType = message.getInt("OrderType");
        }

        return newList;
    }

}
