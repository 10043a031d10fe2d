/*
 * Loads one order's detail using the "orderid" query parameter of the launching URI, then shows
 * the order fields, a words text and a follow-up log list. onCreate parses the URI and calls
 * updateItem. Its response handler stores order, words and operationLogs, then renders them
 * through updateOrder, updateOperationLogs and updateWords. The dial button opens a dial
 * confirmation for the customer phone, and the deal button opens the order-deal screen for a
 * result. A RESULT_OK from that screen marks the page changed and reloads it, and finish then
 * returns the latest order and its list position to the caller.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantActivity;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.workbench.entity.OrderListItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends WedMerchantActivity implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse> {

    /**
     * Parsed from the "orderid" query parameter and sent as bookinguserid.
     */
    private int orderId;
    /**
     * Null until the first load succeeds, replaced by every later load; the dial button checks it
     * before use.
     */
    private OrderListItemEntity order;

    private String words;
    private int position;
    /**
     * Log entries in server order; the first two are always shown and the rest stay hidden until
     * the toggle opens them.
     */
    private DPObject[] operationLogs;
    private LinearLayout logBox;

    private MApiRequest itemLoadRequest;
    private final int REQUEST_CODE_ORDER_DEAL_FROM_DETAIL = 1;
    /**
     * Set once a deal save returns RESULT_OK and never reset, so finish then reports RESULT_OK
     * even if later reloads fail.
     */
    private boolean changed = false;
    /**
     * Holds the row views past the second log, rebuilt on each render so the toggle can flip all
     * of them together.
     */
    private List<View> operationLogsMore = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageName("app_ddgl_xq");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wedmer_activity_orderdetail);

        Uri uri = getIntent().getData();

        String orderIdStr = uri.getQueryParameter("orderid");
        if (TextUtils.isEmpty(orderIdStr)) {
            showShortToast("缺少orderid参数");
            finish();
            return;
        }
        String positionStr = uri.getQueryParameter("position");
        // Position stays 0 when the parameter is missing; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException, as it does for orderid below.
        if (!TextUtils.isEmpty(positionStr)) {
            position = Integer.valueOf(positionStr);
        }
        orderId = Integer.valueOf(orderIdStr);

        // Only sends the request; the fields are filled when the response arrives, and until then
        // the order is null.
        updateItem();
        findViewById(R.id.dial_btn).setOnClickListener(this);
        findViewById(R.id.deal_btn).setOnClickListener(this);
        findViewById(R.id.operation_logs_toggle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operation_logs_toggle:
                // Does nothing when there are two or fewer logs. Otherwise the first extra row's
                // visibility decides the new state for all of them. For example, with the extra
                // rows hidden, a tap shows them, swaps the down icon for the up icon and changes
                // the label.
                if (operationLogsMore.size() != 0) {
                    int visibility = operationLogsMore.get(0).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    for (View view: operationLogsMore) {
                        view.setVisibility(visibility);
                    }

                    if (visibility == View.VISIBLE) {
                        findViewById(R.id.icon_toggle_down).setVisibility(View.GONE);
                        findViewById(R.id.icon_toggle_up).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.operation_logs_toggle_text)).setText("收起");
                    } else {
                        findViewById(R.id.icon_toggle_up).setVisibility(View.GONE);
                        findViewById(R.id.icon_toggle_down).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.operation_logs_toggle_text)).setText("更多跟进历史");
                    }
                }
                break;

            case R.id.dial_btn:
                if (order == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("phone", order.customerPhone);
                // Hands the customer phone to the dial confirmation screen, and the zero
                // transitions suppress the opening animation.
                SchemeUtils.start(this, R.string.wedmer_scheme_dialconfirm, intent);
                overridePendingTransition(0, 0);
                break;

            case R.id.deal_btn:
                // Passes the current order to the deal screen; its result comes back in
                // onActivityResult under REQUEST_CODE_ORDER_DEAL_FROM_DETAIL.
                intent = new Intent();
                intent.putExtra("order", order);
                SchemeUtils.startForResult(this, R.string.wedmer_scheme_orderdeal, intent, REQUEST_CODE_ORDER_DEAL_FROM_DETAIL);
                overridePendingTransition(0, 0);
                break;

        }
    }

    /**
     * Caching is disabled so each call, including the reload after a save, fetches fresh data.
     * Replacing itemLoadRequest means only the newest response is handled.
     */
    private void updateItem() {
        StringBuilder url = new StringBuilder();
        url.append("http://m.api.example/dpwedmer/getorderdetail.bin?")
                .append("bookinguserid=").append(orderId);
        itemLoadRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
        mapiService().exec(itemLoadRequest, this);
    }

    private void updateOrder() {
        ((TextView)findViewById(R.id.order_status_text)).setText(order.orderStatus);
        ((TextView)findViewById(R.id.shop_full_name_text)).setText(order.shopName);
        ((TextView)findViewById(R.id.booking_type_text)).setText(order.bookingType);

        TextView customerText = (TextView)findViewById(R.id.customer_text);
        if (TextUtils.isEmpty(order.customerName))
            customerText.setText(TextUtils.formatPhone(order.customerPhone));
        else
            customerText.setText(order.customerName + "（"+ TextUtils.formatPhone(order.customerPhone) +"）");

        ((TextView) findViewById(R.id.create_time_text)).setText(order.createTime);
        ((TextView) findViewById(R.id.update_time_text)).setText(order.lastUpdateTime);
    }

    /**
     * Rebuilds the log box from scratch. With no logs it shows the empty view and hides the
     * wrapper. Otherwise the first two rows are added visible and the rest are added hidden and
     * recorded. For example, five logs give two visible rows and three hidden ones in
     * operationLogsMore, and the toggle is shown.
     */
    private void updateOperationLogs() {
        logBox = (LinearLayout) findViewById(R.id.operation_logs);
        logBox.removeAllViews();
        if (operationLogs == null || operationLogs.length == 0) {
            findViewById(R.id.operation_logs_none).setVisibility(View.VISIBLE);
            findViewById(R.id.operation_logs_wrap).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.operation_logs_none).setVisibility(View.GONE);
            findViewById(R.id.operation_logs_wrap).setVisibility(View.VISIBLE);
        }

        int i = 0;
        for (; i < operationLogs.length && i < 2; i++) {
            logBox.addView(operationView(operationLogs[i]));
        }

        // Cleared even when no extra logs exist, so views from an earlier load are not left for
        // the toggle to flip.
        operationLogsMore.clear();
        if (i < operationLogs.length) {
            findViewById(R.id.operation_logs_toggle).setVisibility(View.VISIBLE);
            for (; i < operationLogs.length; i++) {
                View v = operationView(operationLogs[i]);
                v.setVisibility(View.GONE);
                operationLogsMore.add(v);
                logBox.addView(v);
            }
        }
    }

    /**
     * Inflates one row without a parent and fills it from the Remark, AddTime and OrderStatus keys
     * of the log; an empty remark hides its text view.
     */
    private View operationView(DPObject log) {
        View view = LayoutInflater.from(this).inflate(R.layout.wedmer_layout_orderdetail_operation_logs_item, null, false);
        String remark = log.getString("Remark");
        if (TextUtils.isEmpty(remark))
            view.findViewById(R.id.remark_text).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.remark_text)).setText(remark);
        ((TextView) view.findViewById(R.id.time_text)).setText(log.getString("AddTime"));
        ((TextView) view.findViewById(R.id.order_status_text)).setText(log.getString("OrderStatus"));
        return view;
    }

    private void updateWords() {
        ((TextView)findViewById(R.id.words_text)).setText(words);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The response must be a DPObject holding BookingUser, Words and
        // BookingUserOperateLogList. All three are stored before any rendering, so the update
        // methods see one consistent load.
        if (itemLoadRequest == mApiRequest) {
            itemLoadRequest = null;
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
        // Shows the server message only; fields from any earlier load stay on screen.
        if (itemLoadRequest == mApiRequest) {
            itemLoadRequest = null;
            showShortToast(mApiResponse.message().content());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the returned intent is not read; the page
        // reloads from the server instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ORDER_DEAL_FROM_DETAIL:
                    changed = true;
                    updateItem();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Without a successful deal, no result is set and the caller gets RESULT_CANCELED;
        // otherwise it gets the order from the latest completed load.
        if (changed) {
            Intent data = new Intent();
            data.putExtra("order", order);
            data.putExtra("position", position);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
