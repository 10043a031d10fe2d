/*
 * Shows a deal summary as a header: a layout is inflated into this LinearLayout, and the deal
 * constructor fills the title, price, online time and consumed count from a DPObject.
 */
package com.dianping.merchant.t.consumedetail.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.tuan_dppos.R;

/**
 *  团购详情门店列表头部信息
 */
public class ConsumeDetailShopListHeader extends LinearLayout {


    TextView title;
    TextView price;
    TextView time;
    TextView num;

    /**
     * Reads DealName, Price, OnlineTime and ConsumedNum; the count sits in an HTML font tag, so
     * Html.fromHtml shows it in red between the fixed labels.
     */
    private void showDealInfo(DPObject dealInfo) {

        title.setText(dealInfo.getString("DealName"));
        price.setText("￥" + dealInfo.getString("Price"));
        time.setText("上线时间：" + dealInfo.getString("OnlineTime"));
        num.setText(Html.fromHtml("共消费：<font color=\"#ff0000\">" + dealInfo.getInt("ConsumedNum") + "</font>张"));
    }

    public ConsumeDetailShopListHeader(Context context, DPObject dealInfo) {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root params, so explicit full-width,
        // wrap-height params are given when the view is added below.
        View view = mInflater.inflate(R.layout.consume_detail_shoplist_header, null);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        time = (TextView) view.findViewById(R.id.time);
        num = (TextView) view.findViewById(R.id.num);

        showDealInfo(dealInfo);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ConsumeDetailShopListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Only attaches the layout; the TextView fields are not looked up, so they stay null for
        // views built this way.
        View view = mInflater.inflate(R.layout.consume_detail_shoplist_header, null);

        addView(view);
    }


}
