/*
 * Shows a paged, pull-to-refresh list of financial adjustments for one pay plan, taken with a
 * product code from the intent. The adapter's loadNextData calls loadData with a start index,
 * which posts financialadjustment.mp. onRequestFinish or onRequestFailed then appends that page,
 * or the error text, to the same adapter. Only the request held in the request field is accepted,
 * and onDestroy aborts it if it is still pending.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class FinancialAdjustmentAct extends BasePtrListActivity {

    private MApiRequest request;
    private DPObject payDPObject;
    private FinancialAdapter adpater;
    /**
     * Product code sent with every page request; it comes from the "type" extra and defaults to 1
     * when that extra is absent.
     */
    private int productcode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payDPObject = getIntent().getParcelableExtra("PayPlanDo");
        productcode = getIntent().getIntExtra("type",1);
        setTitle("财务调整");
        // The adapter is created and attached only when the base class supplied a list view;
        // pulling works from the top only, and rows get no divider.
        if(listView != null)
        {
            adpater = new FinancialAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.getRefreshableView().setDividerHeight(0);
            listView.setAdapter(adpater);
        }
    }


    /**
     * Posts one page starting at index, with the account id, IsOld and PayPlanId of the pay plan;
     * with no pay plan nothing is sent and no page arrives.
     */
    void loadData(int index)
    {
        if(payDPObject!=null)
        {
            request = mapiPost(this, "https://bill-api.example/billapp/financialadjustment.mp",
                    "productcode", "" + productcode, "start", "" + index,
                    "accountid", payDPObject.getString("AccountId"), "isold", "" + payDPObject.getInt("IsOld"), "payplanid", "" + payDPObject.getInt("PayPlanId"));
            mapiService().exec(request, this);
        }
    }

    @Override
    protected void onPullToRefresh() {
        // A pull only resets the adapter; no request is sent directly from here.
        adpater.reset();
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses to any other request are ignored; clearing the field first marks this one as
        // done.
        if (mApiRequest == request) {
            request = null;
            DPObject dpObject = (DPObject) mApiResponse.result();
            // The result is passed with no error text, so a null result reaches the adapter
            // unchanged.
            adpater.appendList(dpObject, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (request == mApiRequest) {
            // On failure the server's message text goes to the adapter in place of a page.
            adpater.appendList(null, mApiResponse.message().content());
            request = null;
        }
        // The refresh indicator is stopped on every failure, matched or not.
        if (listView != null)
            listView.onRefreshComplete();
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            mapiService().abort(request, this, true);
            request = null;
        }
    }


    class FinancialAdapter extends BaseDPAdapter {


        public class BasicViewHolder{
            public TextView tvOrderID;
            public TextView tvMoney;
            public TextView tvContentName;
            public TextView tvContent;
            public TextView tvIsChange;
            public TextView tvTime;
            public LinearLayout llCenter;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            loadData(nextStartIndex);
        }

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {

            BasicViewHolder holder;
            // Each row view is inflated once and its children are cached in a holder on its tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_bill_adjustment_item, parent, false);
                holder = new BasicViewHolder();
                holder.tvOrderID = (TextView)convertView.findViewById(R.id.tvOrderID);
                holder.tvMoney = (TextView)convertView.findViewById(R.id.tvMoney);
                holder.tvContentName = (TextView)convertView.findViewById(R.id.tvContentName);
                holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
                holder.tvIsChange = (TextView)convertView.findViewById(R.id.tvIsChange);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
                holder.llCenter = (LinearLayout)convertView.findViewById(R.id.llCenter);
                convertView.setTag(holder);
            }else{
                holder = (BasicViewHolder) convertView.getTag();
            }

            final DPObject obj = (DPObject)this.getItem(position);
            holder.tvOrderID.setText(obj.getString("TypeName"));

            holder.tvMoney.setText(obj.getString("AmountStr"));
            // The label is fixed; only the deal name beside it changes from row to row.
            holder.tvContentName.setText("套餐名");
            holder.tvContent.setText(obj.getString("DealName"));
            holder.tvTime.setText(obj.getString("AddtimeStr"));
            // The middle block is shown only when DealName is non-empty, and hidden otherwise.
            // Setting it both ways keeps a recycled row from carrying over the visibility of an
            // earlier row.
            if(!TextUtils.isEmpty(obj.getString("DealName")))
            {
                holder.llCenter.setVisibility(View.VISIBLE);
            }else{
                holder.llCenter.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
