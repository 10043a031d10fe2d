/*
 * Shows the details of one expense record: its payment-status icon, its text fields and its two
 * time lines. When the intent's data URI has the query parameter schemetest set to "1", the view
 * is filled from a fixed record built in onCreate; otherwise it uses the DPObject passed under
 * DATA_OBJECT. initView maps the record's fields onto the layout's views.
 */
package com.dianping.merchant.t.bill.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;

public class CostDetailActivity extends MerchantActivity {

    /**
     * CostFragment stores the tapped list item under this key.
     */
    public static final String DATA_OBJECT = "dpobject";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTestScheme = false;
        if ("1".equals(getIntent().getData().getQueryParameter("schemetest"))) {
            isTestScheme = true;
        } else {
            isTestScheme = false;
        }
        if (isTestScheme) {
            DPObject data = new DPObject().edit().putInt("PayStatus", 1)
                    .putString("PayStatusStr", "支付成功")
                    .putString("AmountStr", "0.01")
                    .putString("OrderId", "1038013534")
                    .putString("ExpenseTypeName", "旺铺宝")
                    .putString("PayMethodTypeName", "在线支付")
                    .putString("PayDateStr", "2016-01-29 19:33")
                    .putString("ReceiveDateStr", "2016-01-29 19:33")
                    .generate();
            if (data != null) {
                initView(data);
            }
        } else {
            // With no extra the layout is shown as inflated and nothing is filled in.
            DPObject data = getIntent().getParcelableExtra(DATA_OBJECT);
            if (data != null) {
                initView(data);
            }
        }

    }

    private void initView(DPObject dpObject) {
        // PayStatus values 1, 0 and -1 choose the success, waiting and fail icons; any other value
        // leaves the image view unchanged.
        if (dpObject.getInt("PayStatus") == 1) {
            ((ImageView) findViewById(R.id.iv_pay_status)).setImageResource(R.drawable.icon_pay_success);
        } else if (dpObject.getInt("PayStatus") == 0) {
            ((ImageView) findViewById(R.id.iv_pay_status)).setImageResource(R.drawable.icon_pay_waiting);
        } else if (dpObject.getInt("PayStatus") == -1) {
            ((ImageView) findViewById(R.id.iv_pay_status)).setImageResource(R.drawable.icon_pay_fail);
        }
        ((TextView) findViewById(R.id.tv_pay_status)).setText(dpObject.getString("PayStatusStr"));
        ((TextView) findViewById(R.id.tv_money)).setText(dpObject.getString("AmountStr"));
        ((TextView) findViewById(R.id.tv_order_id)).setText(dpObject.getString("OrderId"));
        ((TextView) findViewById(R.id.tv_order_service)).setText(dpObject.getString("ExpenseTypeName"));
        ((TextView) findViewById(R.id.tv_pay_method)).setText(dpObject.getString("PayMethodTypeName"));
        // The label prefix is five characters long, so the span from 0 to 5 colours the label in
        // the lighter gray and the span from 5 to the end colours the value in the darker one. For
        // example, a 16-character time string gives a length of 21, so the second span covers 5 to
        // 21.
        SpannableString spannableString = new SpannableString("支付时间：" + dpObject.getString("PayDateStr"));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_pay_time)).setText(spannableString);
        // Uses the same five-character label and the same split as the payment time.
        SpannableString spannableString1 = new SpannableString("收款时间：" + dpObject.getString("ReceiveDateStr"));
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_receive_time)).setText(spannableString1);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cost_detail);
    }
}
