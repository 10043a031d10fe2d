/*
 * Shows one customer's settlement summary as a list of product rows, and opens a payment screen
 * for the tapped row. The customer id travels from newInstance through the fragment arguments into
 * the request parameter and into the click intent. Loading is driven by the single-page adapter:
 * its loadNextData sends the request, and onRequestFinish or onRequestFailed hands the result or
 * error text back through appendList and ends any pull-to-refresh animation. Pull-to-refresh
 * resets the adapter instead of sending the request itself.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.newbill.BillManageBaseFragment;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.BaseDPAdapter;

public class RevenueFragment extends BillManageBaseFragment {
    /**
     * Argument key under which newInstance stores the customer id; every later read of the id goes
     * through it.
     */
    private static final String CUSTOMERID = "customerid";

    private MyAdapter adapter;
    /**
     * Request in flight, or null. The callbacks compare against it by identity, so responses to
     * other requests that use this fragment as listener are not fed into the adapter, and clearing
     * it marks the load as done.
     */
    private MApiRequest getTuangouShanhuiInfoReq;

    /**
     * Use this rather than the constructor: getArguments() is read without a null check in the
     * request and click handlers, so a fragment built without these arguments fails there.
     */
    public static RevenueFragment newInstance(int selected_customer_id) {
        RevenueFragment revenueFragment = new RevenueFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CUSTOMERID, selected_customer_id);
        revenueFragment.setArguments(bundle);
        return revenueFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = listView.getRefreshableView();
        lv.setDivider(new ColorDrawable(Color.parseColor("#f5f5f5")));
        lv.setDividerHeight(PXUtils.dip2px(getActivity(), 3));
        lv.setFooterDividersEnabled(true);
        // Single-page mode: the whole list is expected from one response.
        adapter = new MyAdapter(true);
        lv.setAdapter(adapter);
        // Sent after setup, and again after every request callback, whichever request it was for.
        handler.sendEmptyMessageDelayed(0, 50);
        lv.setOnItemClickListener(this);
    }


    private void getTuangouShanhuiInfo() {
        // The id goes out as a string form field, e.g. 1024 becomes "1024".
        getTuangouShanhuiInfoReq = mapiPost(this, "https://apie.dianping.com/billapp/settlesummarylist.mp", "selectedcustomerid", "" + getArguments().getInt(CUSTOMERID));
        mapiService().exec(getTuangouShanhuiInfoReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Only the adapter is reset here; data is requested solely from the adapter's loadNextData
        // below.
        adapter.reset();
    }

    /**
     * Entry point for callers outside the fragment; the null checks make it a no-op before
     * onViewCreated has built the adapter.
     */
    public void resonsePullToRefresh(){
        if(listView != null && adapter != null){
            adapter.reset();
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getTuangouShanhuiInfoReq) {
            getTuangouShanhuiInfoReq = null;
            // The cast assumes the result is a DPObject, which is passed whole to appendList.
            DPObject result = (DPObject) mApiResponse.result();
            adapter.appendList(result, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getTuangouShanhuiInfoReq) {
            getTuangouShanhuiInfoReq = null;
            // On failure null data is passed along with the response's message text instead of a
            // result.
            adapter.appendList(null, mApiResponse.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows backed by a DPObject open the payment screen; any other item is ignored.
        if (parent.getItemAtPosition(position) != null && parent.getItemAtPosition(position) instanceof DPObject) {
            DPObject dpObject = (DPObject) parent.getItemAtPosition(position);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://payment"));
            intent.putExtra("product_code", dpObject.getInt("ProductCode"));
            intent.putExtra("product_name", dpObject.getString("ProductName"));
            // The extra keys, including the spelling "costomer_id", have to match what the
            // receiving screen reads.
            intent.putExtra("costomer_id", getArguments().getInt(CUSTOMERID));
            startActivity(intent);
        }
    }

    class MyAdapter extends BaseDPAdapter {

        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs only
         * when a new row is inflated.
         */
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            // The cast requires every list item to be a DPObject.
            DPObject dpItem = (DPObject) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(R.layout.fragment_revenue_item, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_revenue_type = (TextView) convertView.findViewById(R.id.tv_revenue_type);
                holder.tv_revenue_cycle = (TextView) convertView.findViewById(R.id.tv_revenue_cycle);
                holder.tv_revenue_date = (TextView) convertView.findViewById(R.id.tv_revenue_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(dpItem.getString("ProductName"));
            holder.tv_money.setText(dpItem.getString("RealBalanceStr"));
            String revenue_type = dpItem.getString("SettleType");//结算方式
            String revenue_cycle = dpItem.getString("SettleCycleAndWithDrawTypeStr");//结款周期
            String revenue_date = dpItem.getString("NextPayDateStr");//下次结款

            // A value that is null, empty or only whitespace clears this view, so a recycled row
            // never shows what it held before.
            if (!TextUtils.isEmpty(revenue_type) && !TextUtils.isEmpty(revenue_type.trim())) {
                String str_revenue_type = "结算方式:" + revenue_type;
                SpannableString builder = new SpannableString(str_revenue_type);
                // Each label is five characters (four characters plus the colon), so 0–5 greys the
                // label and the second span colors the value darker from where it starts to the
                // end; for "结算方式:" + "T+1" that is 0–5 grey and 5–8 dark.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), str_revenue_type.indexOf(revenue_type), str_revenue_type.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_revenue_type.setText(builder);
            } else {
                holder.tv_revenue_type.setText("");
            }

            if (!TextUtils.isEmpty(revenue_cycle) && !TextUtils.isEmpty(revenue_cycle.trim())) {
                String str_revenue_cycle = "结款周期:" + revenue_cycle;
                SpannableString builder = new SpannableString(str_revenue_cycle);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), str_revenue_cycle.indexOf(revenue_cycle), str_revenue_cycle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_revenue_cycle.setText(builder);
            } else {
                holder.tv_revenue_cycle.setText("");
            }

            if (!TextUtils.isEmpty(revenue_date) && !TextUtils.isEmpty(revenue_date.trim())) {
                String str_revenue_date = "下次结款:" + revenue_date;
                SpannableString builder = new SpannableString(str_revenue_date);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), str_revenue_date.indexOf(revenue_date), str_revenue_date.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_revenue_date.setText(builder);
            } else {
                holder.tv_revenue_date.setText("");
            }
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            // The start index is ignored: each call requests the full summary for the customer
            // again.
            getTuangouShanhuiInfo();
        }


        /**
         * Caches the five text views of one row layout.
         */
        class ViewHolder {
            TextView tv_title;
            TextView tv_money;
            TextView tv_revenue_type;
            TextView tv_revenue_cycle;
            TextView tv_revenue_date;
        }
    }
}
