/*
 * Binds an OrderListItemEntity to an order list row: shop name, a status colored by its status id,
 * creation time, booking source, customer and an optional remark box. The bound entity is kept so
 * callers can read it back through getData.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.entity.OrderListItemEntity;
import com.dianping.util.TextUtils;

public class OrderListItemLayout extends LinearLayout {

  private TextView shopName;
  private TextView orderStatus;
  private TextView createTime;
  private TextView source;
  private TextView user;
  private TextView remark;
  private TextView remarkTime;

  private OrderListItemEntity data;
  private View remarkBox;

  public OrderListItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Repeated in onFinishInflate, because XML children are only attached after the constructor
    // returns.
    initViews();
  }

  private void initViews() {
    shopName = (TextView) findViewById(R.id.shop_name);
    orderStatus = (TextView) findViewById(R.id.order_status);
    createTime = (TextView) findViewById(R.id.create_time);
    source = (TextView) findViewById(R.id.source);
    user = (TextView) findViewById(R.id.user);
    remark = (TextView) findViewById(R.id.remark);
    remarkTime = (TextView) findViewById(R.id.remark_time);
    remarkBox = findViewById(R.id.remark_box);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  public void setData(OrderListItemEntity data) {
    this.data = data;
    shopName.setText(data.shopName);
    orderStatus.setText(data.orderStatus);
    // Ids 6000 to 6004 each map to a fixed color, the last one from resources. Any other id keeps
    // the color from the previous binding, which matters when the row is reused.
    switch (Integer.valueOf(data.orderStatusId)) {
      case 6000:
        orderStatus.setTextColor(0xfffe5c69);
        break;
      case 6001:
        orderStatus.setTextColor(0xfff0c949);
        break;
      case 6002:
        orderStatus.setTextColor(0xff7ebf7c);
        break;
      case 6003:
        orderStatus.setTextColor(0xff989898);
        break;
      case 6004:
        orderStatus.setTextColor(getResources().getColor(R.color.black));
        break;
    }
    createTime.setText(data.createTime);
    source.setText(data.bookingType);

    // Without a name only the phone is shown; otherwise the phone goes in full-width parentheses,
    // so name A and phone 138 give A（138）.
    if (TextUtils.isEmpty(data.customerName)) {
      user.setText(data.customerPhone);
    } else {
      user.setText(data.customerName + "（" + data.customerPhone + "）");
    }

    // An empty remark hides the box; otherwise the box shows the remark with the entity's last
    // update time.
    if (TextUtils.isEmpty(data.remark)) {
      remarkBox.setVisibility(GONE);
    } else {
      remark.setText(data.remark);
      remarkTime.setText(data.lastUpdateTime);
      remarkBox.setVisibility(VISIBLE);
    }
  }

  public OrderListItemEntity getData() {
    return data;
  }
}
