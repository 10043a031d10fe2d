/*
 * Shows the details of one verified order, passed in the launching intent as a parcelable under
 * the key "data". onCreate inflates the layout, then init looks up the single TextView and hands
 * the object to setContent. setContent fills that view with eight label lines, each built as a
 * small HTML string. When no object arrives, the same labels are shown with empty values, so the
 * screen keeps its shape.
 */
package com.dianping.merchant.t.bill.newbill;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;

public class TuanOrderDetailActivity extends MerchantActivity {

    /**
     * Holds all eight lines at once; each line is appended to this one view rather than placed in
     * a separate widget.
     */
    private TextView tvContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuan_order_detail);
        init();
    }

    private void init() {
        tvContainer = (TextView) findViewById(R.id.tv_container);
        // The result is null when the extra is absent, and setContent handles that case itself.
        DPObject obj = getIntent().getParcelableExtra("data");
        setContent(obj);
    }

    /**
     * The one-argument Html.fromHtml is deprecated on newer Android versions, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    private void setContent(DPObject dpObject) {
        // With no data, the labels are still drawn, so the layout matches the filled case.
        if (dpObject == null) {
            // &#8195; is an em space. Each label gets enough of them to reach about the same
            // width, e.g. a two-character label plus three spaces.
            String content0 = "券号&#8195;&#8195;&#8195;<br>";
            String content1 = "验券门店&#8195;<br>";
            String content2 = "验券时间&#8195;<br>";
            String content3 = "团购ID&#8195;&#8195;<br>";
            String content4 = "套餐名&#8195;&#8195;<br>";
            String content5 = "售价&#8195;&#8195;&#8195;<br>";
            String content6 = "佣金&#8195;&#8195;&#8195;<br>";
            String content7 = "结算价&#8195;&#8195;";

            // setText first clears whatever the view held, then each append adds a line. The
            // trailing <br> becomes a line break, and the last line has none, so no blank line
            // ends the text.
            tvContainer.setText(Html.fromHtml(content0));
            tvContainer.append(Html.fromHtml(content1));
            tvContainer.append(Html.fromHtml(content2));
            tvContainer.append(Html.fromHtml(content3));
            tvContainer.append(Html.fromHtml(content4));
            tvContainer.append(Html.fromHtml(content5));
            tvContainer.append(Html.fromHtml(content6));
            tvContainer.append(Html.fromHtml(content7));
        } else {
            // Each value sits in a font tag so it is drawn in a different color from its label.
            String content0 = "券号&#8195;&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getString("ReceiptId") + "</font><br>";
            String content1 = "验券门店&#8195;<font color=\"#ababab\">" + dpObject.getString("ShopName") + "</font><br>";
            String content2 = "验券时间&#8195;<font color=\"#ababab\">" + dpObject.getString("ConsumeTimeStr") + "</font><br>";
            // The deal group id is read with getInt and turned into text by concatenation, e.g.
            // 1234 becomes "1234". The other fields are read as strings.
            String content3 = "团购ID&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getInt("dealGroupId") + "</font><br>";
            String content4 = "套餐名&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getString("DealName") + "</font><br>";
            String content5 = "售价&#8195;&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getString("cost") + "</font><br>";
            String content6 = "佣金&#8195;&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getString("commission") + "</font><br>";
            String content7 = "结算价&#8195;&#8195;<font color=\"#ababab\">" + dpObject.getString("AmountStr");

            tvContainer.setText(Html.fromHtml(content0));
            tvContainer.append(Html.fromHtml(content1));
            tvContainer.append(Html.fromHtml(content2));
            tvContainer.append(Html.fromHtml(content3));
            tvContainer.append(Html.fromHtml(content4));
            tvContainer.append(Html.fromHtml(content5));
            tvContainer.append(Html.fromHtml(content6));
            tvContainer.append(Html.fromHtml(content7));
        }
    }

}
