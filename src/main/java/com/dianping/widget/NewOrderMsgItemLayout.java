/*
 * Binds a NewOrderMsgEntity to the text views of a message item. Each view whose text is empty is
 * hidden, and the order-type row, origin row and link indicator are toggled from the entity's
 * fields. initViews runs in the constructor and again in onFinishInflate, and setData relies on
 * the views those lookups find.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.NewOrderMsgEntity;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.utils.RelativeDateFormat;

public class NewOrderMsgItemLayout extends LinearLayout {

  private static int ORDER_TYPR_NOT_PAY = 1;
  private static int ORDER_TYPR_PAY = 2;

  private TextView time;
  private TextView title;
  private TextView price;
  private TextView orderType;
  private TextView payType;
  private TextView origin;
  private TextView clientInfo;
  RelativeLayout orderTypeLayout;
  LinearLayout bookingOrignalView;

  private View link;

  public NewOrderMsgItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Children declared in XML are not attached yet when the constructor runs, so onFinishInflate
    // repeats this lookup.
    initViews();
  }

  private void initViews() {
    time = (TextView) findViewById(R.id.time);
    price = (TextView) findViewById(R.id.order_price);
    orderType = (TextView) findViewById(R.id.order_type);
    payType = (TextView) findViewById(R.id.pay_type);
    origin = (TextView) findViewById(R.id.order_origin);
    title = (TextView) findViewById(R.id.title);
    clientInfo = (TextView) findViewById(R.id.client_info);
    orderTypeLayout = (RelativeLayout) findViewById(R.id.order_type_layout);
    bookingOrignalView = (LinearLayout) findViewById(R.id.booking_origin_view);
    link = findViewById(R.id.link);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  public void setData(NewOrderMsgEntity data) {
    setVaule(time, RelativeDateFormat.format(data.msgTimeStr));
    setVaule(title, data.msgTitle);
    setVaule(clientInfo, data.customerInfo);
    setVaule(orderType, data.orderTypeText);
    if (TextUtils.isEmpty(data.origin)) {
      bookingOrignalView.setVisibility(GONE);
    }else{
      bookingOrignalView.setVisibility(VISIBLE);
      setVaule(origin, data.origin);
    }
    setVaule(payType, data.payType);
    // The price is shown with a currency sign in front, or hidden when payAmount is empty.
    setVaule(price, !TextUtils.isEmpty(data.payAmount) ? "\u00a5" + data.payAmount : "");
    if (!TextUtils.isEmpty(data.orderTypeColor)) {
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
      orderType.setTextColor(Color.parseColor(data.orderTypeColor));
    }
    // Only orderType 1 hides the order-type row; any other value shows it.
    if (data.orderType == ORDER_TYPR_NOT_PAY) {
      orderTypeLayout.setVisibility(GONE);
    } else {
      orderTypeLayout.setVisibility(VISIBLE);
    }
    if (TextUtils.isEmpty(data.msgURL)) {
      link.setVisibility(GONE);
    } else {
      link.setVisibility(VISIBLE);
    }
  }

  /**
   * Empty or null text hides the view; otherwise the view is shown with the text, so a view hidden
   * by an earlier binding reappears.
   */
  private void setVaule(TextView tx, String value) {
    if (android.text.TextUtils.isEmpty(value)) {
      tx.setVisibility(GONE);
    } else {
      tx.setVisibility(VISIBLE);
      tx.setText(value);
    }
  }

  /**
   * setData shows time again whenever the formatted time is non-empty, so call this after setData
   * to keep the time hidden.
   */
  public void enbleTime(boolean enable) {
    time.setVisibility(enable ? VISIBLE : GONE);
  }
}
