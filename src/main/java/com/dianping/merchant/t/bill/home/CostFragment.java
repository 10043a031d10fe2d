/*
 * Shows a paged, pull-to-refresh list of expense records for the customer id passed in the
 * fragment arguments. The adapter asks for more rows through loadNextData, which sends a request
 * with the next start index; the response or error message is handed back to the adapter through
 * appendList. Tapping a row opens the detail screen through the dpmer expensesdetail scheme, with
 * the row's DPObject attached.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.dianping.widget.view.BaseDPAdapter;

public class CostFragment extends BillManageBaseFragment {
    /**
     * newInstance writes this key and every list request reads it back.
     */
    private static final String CUSTOMERID = "customerid";
    private MyAdapter adapter;
    private MApiRequest getCostListReq;

    /**
     * The customer id travels in the arguments, so a fragment rebuilt by the fragment manager
     * still has it.
     */
    public static CostFragment newInstance(int selected_customer_id) {
        CostFragment revenueFragment = new CostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CUSTOMERID, selected_customer_id);
        revenueFragment.setArguments(bundle);
        return revenueFragment;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = listView.getRefreshableView();
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        // Posts message 0 to the inherited handler after 50 ms; the same message is posted again
        // after every request callback.
        handler.sendEmptyMessageDelayed(0, 50L);
        lv.setFooterDividersEnabled(true);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are DPObjects, passed as a parcelable extra under the key that CostDetailActivity
        // reads.
        DPObject dpItem = (DPObject) parent.getItemAtPosition(position);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://expensesdetail"));
        intent.putExtra(CostDetailActivity.DATA_OBJECT, dpItem);
        startActivity(intent);
    }

    private void getTuangouShanhuiInfo(int nextStartIndex) {
        // The customer id and the start index are sent as decimal strings, and the request is kept
        // so the callback can be matched to it.
        getCostListReq = mapiPost(this, "https://bill-api.example/billapp/expensedetaillist.mp",
                "selectedcustomerid", "" + getArguments().getInt(CUSTOMERID),
                "start", "" + nextStartIndex);
        mapiService().exec(getCostListReq, this);
    }

    protected void onPullToRefresh() {
        adapter.reset();
    }

    /**
     * The null checks allow this public method to be called before onViewCreated has created the
     * adapter.
     */
    public void resonsePullToRefresh() {
        if (listView != null && adapter != null) {
            adapter.reset();
        }
    }

    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCostListReq) {
            getCostListReq = null;
            DPObject result = (DPObject) mApiResponse.result();
            // A missing result is passed on as null with no error, while the failure path passes a
            // null result together with the server message.
            adapter.appendList(result, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        // This sits outside the identity check, so it runs for any request that reaches this
        // callback.
        handler.sendEmptyMessageDelayed(0, 50L);
    }

    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCostListReq) {
            getCostListReq = null;
            adapter.appendList(null, mApiResponse.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        handler.sendEmptyMessageDelayed(0, 50L);
    }

    class MyAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            // The holder caches the row's TextViews in the view tag, so a recycled row skips the
            // findViewById lookups.
            DPObject dpItem = (DPObject) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(R.layout.fragment_cost_item, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(dpItem.getString("ExpenseTypeName") + "（元）");
            // The amount is shown with a leading minus sign, and the title gets a fixed suffix
            // after the expense type name.
            holder.tv_money.setText("-" + dpItem.getString("AmountStr"));
            holder.tv_time.setText(dpItem.getString("PayDateStr"));
            holder.tv_status.setText(dpItem.getString("PayStatusStr"));
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_money;
            TextView tv_time;
            TextView tv_status;

        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getTuangouShanhuiInfo(nextStartIndex);
        }
    }
}
