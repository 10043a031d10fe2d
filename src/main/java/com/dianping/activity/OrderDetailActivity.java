/*
 * Shows the details of one order identified by the orderid query parameter of the launching URI.
 * updateItem fetches the detail with caching disabled, and onRequestFinish rebuilds the order,
 * words and operation logs from the response and fills the three sections. The deal button opens
 * the deal page for a result. A RESULT_OK from it sets changed and reloads the detail, and finish
 * then hands the reloaded order and the position back to the caller. Operation logs beyond the
 * first two are kept hidden in operationLogsMore and toggled as a group.
 */
package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.OrderListItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 *
 */
public class OrderDetailActivity extends WedMerchantActivity implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse> {
  private OrderListItemEntity order; // 这个订单
  private DPObject[] operationLogs; // 订单操作记录
  private LinearLayout logBox;
  private String words;
  /**
   * Parsed from the orderid query parameter and sent as bookinguserid on every load, including
   * reloads after a deal.
   */
  private int orderId; // 传递进来用于获取订单信息的id
  /**
   * Stays 0 when the URI has no position parameter.
   */
  private int position; // 传递进来的位置，结束时回传给上一页面

  private MApiRequest itemLoadRequest;

  private final int REQUEST_CODE_ORDER_DEAL_FROM_DETAIL = 1;
  /**
   * Becomes true only when the deal page returns RESULT_OK. finish sets a result only in that
   * case, so a visit that changed nothing leaves the caller's list as it was.
   */
  private boolean changed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wedmer_activity_orderdetail);
    setTitle("订单详情");

    Uri uri = getIntent().getData();
    // 获取传递进来的orderid
    String orderIdStr = uri.getQueryParameter("orderid");
    // Without an orderid nothing can be loaded, so the page closes before the request is sent and
    // before any click handler is bound.
    if (TextUtils.isEmpty(orderIdStr)) {
      showShortToast("缺少orderid参数");
      finish();
      return;
    }
    // 获取传递进来的position
    String positionStr = uri.getQueryParameter("position");
    if (!TextUtils.isEmpty(positionStr)) {
      position = Integer.valueOf(positionStr);
    }

    orderId = Integer.valueOf(orderIdStr);

    // 加载订单详情
    updateItem();

    // 绑定事件
    findViewById(R.id.dial_btn).setOnClickListener(this);
    findViewById(R.id.deal_btn).setOnClickListener(this);
    findViewById(R.id.operation_logs_toggle).setOnClickListener(this);
  }

  @Override
  public String getPageName() {
    return "app_ddgl_xq";
  }

  @Override
  public void onClick(View v) {
    // order stays null until the first detail response arrives, so taps on dial before then do
    // nothing.
    if (v.getId() == R.id.dial_btn && order != null) {
      Intent intent = new Intent();
      intent.putExtra("phone", order.customerPhone);
      SchemeUtils.start(this, R.string.wedmer_scheme_dialconfirm, intent);
      overridePendingTransition(0, 0);
    }
    if (v.getId() == R.id.deal_btn) {
      Intent intent = new Intent();
      intent.putExtra("order", order);
      // The deal page's RESULT_OK comes back through onActivityResult with this request code,
      // which triggers a reload.
      SchemeUtils.startForResult(this, R.string.wedmer_scheme_orderdeal, intent, REQUEST_CODE_ORDER_DEAL_FROM_DETAIL);
      overridePendingTransition(0, 0);
    }
    if (v.getId() == R.id.operation_logs_toggle && operationLogsMore.size() != 0) {
      // The first extra log's visibility decides the direction: if it is visible, all extras are
      // hidden, otherwise all are shown. For example, with five logs the three extra rows flip
      // together, and the arrows and label switch to match.
      int visibility = operationLogsMore.get(0).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
      for (View view : operationLogsMore) {
        view.setVisibility(visibility);
      }
      if (visibility == View.VISIBLE) {
        findViewById(R.id.icon_toggle_down).setVisibility(View.GONE);
        findViewById(R.id.icon_toggle_up).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.operation_logs_toggle_text)).setText("收起");
      } else {
        findViewById(R.id.icon_toggle_up).setVisibility(View.GONE);
        findViewById(R.id.icon_toggle_down).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.operation_logs_toggle_text)).setText("更多跟进历史");
      }
    }
  }

  private void updateItem() {
    // 构造URL
    StringBuilder url = new StringBuilder();
    url.append("https://mapi.example/mapi/dpwedmer/getorderdetail.bin?")
        .append("bookinguserid=")
        .append(orderId);
    // 构造任务
    itemLoadRequest = mapiGet(url.toString(), this, CacheType.DISABLED);

    // 发送任务
    mapiService().exec(itemLoadRequest, this); // 发送异步任务
  }

  /**
   * Reads order directly, so it must run only after onRequestFinish has built order from the
   * response.
   */
  private void updateOrder() {
    ((TextView) findViewById(R.id.order_status_text)).setText(order.orderStatus);
    ((TextView) findViewById(R.id.shop_full_name_text)).setText(order.shopName);
    ((TextView) findViewById(R.id.booking_type_text)).setText(order.bookingType);
    TextView customerText = (TextView) findViewById(R.id.customer_text);
    if (TextUtils.isEmpty(order.customerName)) {
      customerText.setText(WedTextUtils.formatPhone(order.customerPhone));
    } else {
      customerText.setText(order.customerName + "（" + WedTextUtils.formatPhone(order.customerPhone) + "）");
    }
    ((TextView) findViewById(R.id.create_time_text)).setText(order.createTime);
    ((TextView) findViewById(R.id.update_time_text)).setText(order.lastUpdateTime);
  }

  /**
   * Holds the log rows past the first two, which start hidden. onClick flips all of them together.
   */
  private List<View> operationLogsMore = new ArrayList<View>();

  /**
   * Inflates one log row without a parent. An empty Remark hides the remark line rather than
   * leaving a blank one.
   */
  private View operationView(DPObject log) {
    View view = LayoutInflater.from(this).inflate(R.layout.wedmer_layout_orderdetail_operation_logs_item, null, false);
    String remark = log.getString("Remark");
    if (TextUtils.isEmpty(remark)) {
      view.findViewById(R.id.remark_text).setVisibility(View.GONE);
    } else {
      ((TextView) view.findViewById(R.id.remark_text)).setText(remark);
    }
    ((TextView) view.findViewById(R.id.time_text)).setText(log.getString("AddTime"));
    ((TextView) view.findViewById(R.id.order_status_text)).setText(log.getString("OrderStatus"));
    return view;
  }

  private void updateOperationLogs() {
    logBox = (LinearLayout) findViewById(R.id.operation_logs);
    // Clearing first lets a reload rebuild the list without duplicating rows.
    logBox.removeAllViews();
    if (operationLogs != null && operationLogs.length != 0) {
      findViewById(R.id.operation_logs_none).setVisibility(View.GONE);
      findViewById(R.id.operation_logs_wrap).setVisibility(View.VISIBLE);
      int i;
      // At most two logs are added as visible rows, and i ends at the number added. For example,
      // with five logs i stops at 2, and logs 2 to 4 become hidden extras below.
      for (i = 0; i < operationLogs.length && i < 2; i++) {
        logBox.addView(operationView(operationLogs[i]));
      }
      // Cleared on each load that has logs so that the toggle never flips rows from an earlier
      // load.
      operationLogsMore.clear();
      if (i < operationLogs.length) {
        // The toggle is made visible only when there are more than two logs.
        findViewById(R.id.operation_logs_toggle).setVisibility(View.VISIBLE);
        for (; i < operationLogs.length; i++) {
          View v = operationView(operationLogs[i]);
          v.setVisibility(View.GONE);
          operationLogsMore.add(v);
          logBox.addView(v);
        }
      }
    } else {
      // With a null or empty log array, the none placeholder replaces the whole log section.
      findViewById(R.id.operation_logs_none).setVisibility(View.VISIBLE);
      findViewById(R.id.operation_logs_wrap).setVisibility(View.GONE);
    }
  }

  private void updateWords() {
    ((TextView) findViewById(R.id.words_text)).setText(words);
  }

  @Override
  public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    if (itemLoadRequest == mApiRequest) {
      itemLoadRequest = null;

      // All three fields are replaced from the response before the update methods below read them.
      // BookingUser is converted into the order entity.
      DPObject result = (DPObject) mApiResponse.result();
      order = OrderListItemEntity.from(result.getObject("BookingUser"));
      words = result.getString("Words");
      operationLogs = result.getArray("BookingUserOperateLogList");

      updateOrder();
      updateOperationLogs();
      updateWords();
    }
  }

  @Override
  public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    if (itemLoadRequest == mApiRequest) {
      itemLoadRequest = null;
      // Shows the server's message. The page keeps whatever data it already had.
      showShortToast(mApiResponse.message().content());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CODE_ORDER_DEAL_FROM_DETAIL:
          // Marks the page as changed so finish reports back, then reloads the detail to show the
          // new status and log.
          changed = true;
          updateItem();
          break;
        default:
          break;
      }
    }
  }


  @Override
  public void finish() {
    // The result is set before super.finish so that it reaches the caller. It carries the order
    // from the latest completed load.
    if (changed) {
      // 通知上一页面数据需要更改
      Intent data = new Intent();
      data.putExtra("order", order);
      data.putExtra("position", position);
      setResult(RESULT_OK, data);
    }
    super.finish();
  }

}
