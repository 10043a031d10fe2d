/*
 * Lets the user pick one deal and returns it to the caller as a "TuandanDetail" extra with
 * RESULT_OK. A header row picks every deal at once by sending a TuandanDetail whose DealId is
 * "-1". The caller's current choice arrives in the same extra and decides where the check mark
 * goes: on the header when the choice is absent or "-1", otherwise on the list row whose DealId
 * matches the dealId field. Pages come from ListViewAdapter, whose loadNextData calls getDealList.
 * A pull from the top resets the adapter, and replies are matched against getDealListReq.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.PXUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class VerifyRecordDealSelectActivity extends BasePtrListActivity implements OnItemClickListener{
    BaseDPAdapter adapter;
    MApiRequest getDealListReq;
    /**
     * Holds the id of the caller's selected deal, or null when the "all deals" choice is active,
     * so no list row is marked.
     */
    String dealId;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj=parent.getItemAtPosition(position);
        // Only rows holding a "TuandanDetail" DPObject are returned; any other row is ignored.
        if(DSUtils.isDPObjectof(obj, "TuandanDetail")){
            Intent intent=new Intent();
            intent.putExtra("TuandanDetail",(DPObject)obj);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The header reuses the deal row layout, is inflated without a parent, and is given a 50dp
        // minimum height.
        RelativeLayout containerView = (RelativeLayout)mInflater.inflate(R.layout.verify_recond_deal_item, null);
        containerView.setMinimumHeight(PXUtils.dip2px(this, 50));
        TextView title=(TextView)containerView.findViewById(R.id.title);
        title.setText("所有套餐");
        title.setTextColor(getResources().getColor(R.color.text_color_orange));
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The DealId "-1" marks the all-deals choice; onCreate checks for the same value
                // when this screen is opened again.
                DPObject obj = new DPObject("TuandanDetail").edit()
                        .putString("Title", "所有套餐")
                        .putString("DealId", "-1")
                        .generate();
                intent.putExtra("TuandanDetail", obj);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ImageView imageView=(ImageView)containerView.findViewById(R.id.image);
        imageView.setVisibility(View.GONE);
        DPObject dealSelect=(DPObject) getIntent().getParcelableExtra("TuandanDetail");
        // A null extra or a DealId of "-1" leaves dealId null and marks the header instead of a
        // list row.
        if(dealSelect!=null&&!dealSelect.getString("DealId").equals("-1")){
            dealId=dealSelect.getString("DealId");
        }else{
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.list_item_selected_new);
        }
        // Being a header, this row takes the first list position ahead of the adapter's items and
        // handles its own taps through its click listener.
        listView.getRefreshableView().addHeaderView(containerView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter=new ListViewAdapter();
        listView.setAdapter(adapter);
    }

    class ListViewAdapter extends BaseDPAdapter{
        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            // The row data is read before convertView is checked because every branch below needs
            // the deal.
            DPObject dealInfo=(DPObject) getItem(position);
            if(convertView==null){
                convertView = LayoutInflater.from(VerifyRecordDealSelectActivity.this).inflate(R.layout.verify_recond_deal_item, parent, false);
            }
            TextView title=(TextView)convertView.findViewById(R.id.title);
            TextView price=(TextView)convertView.findViewById(R.id.price);
            ImageView imageView=(ImageView)convertView.findViewById(R.id.image);
            // Longer prices leave less room for the title: a price of "128" is 3 characters, so
            // the title is limited to 18 - 3 = 15 ems.
            title.setMaxEms(18-dealInfo.getString("Price").length());
            // OnlineStatus 1 shows an orange price and the plain title. OnlineStatus 0 shows a
            // black price and puts a prefix in front of the title.
            if (dealInfo.getInt("OnlineStatus") == 1) {
                price.setTextColor(getResources().getColor(R.color.text_color_orange));
                title.setText(dealInfo.getString("Title"));
            } else if (dealInfo.getInt("OnlineStatus") == 0) {
                price.setTextColor(getResources().getColor(R.color.text_color_black));
                title.setText("(已下线)"+dealInfo.getString("Title"));
            }
            // Rows are recycled, so the check mark is hidden first and shown again only on the row
            // whose DealId matches dealId.
            imageView.setVisibility(View.GONE);
            if(dealId!=null&&dealId.equals(dealInfo.getString("DealId"))){
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.list_item_selected_new);
            }
            price.setText("￥"+dealInfo.getString("Price"));
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getDealList(nextStartIndex);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    void getDealList(int startIndex){
        Uri.Builder builder=Uri.parse("https://api.merchant.example/mtuangou/transaction/mgetdeallist.mp").buildUpon();
        // The request is sent as a POST with the account's edper value and the next start index;
        // the adapter passes that index in through loadNextData.
        getDealListReq = mapiPost(builder.build().toString(), this,
                "edper",accountService().edper(), 
                "nextstartindex", String.valueOf(startIndex));
        mapiService().exec(getDealListReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Clearing the adapter lets it request its pages again from the start.
        adapter.reset();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if(request==getDealListReq){
            getDealListReq=null;
            DPObject dpDealListResult =(DPObject)response.result();
            // The whole reply object goes to the adapter, which pulls the deal rows out of it
            // itself.
            adapter.appendList(dpDealListResult,null);
            if(listView!=null){
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if(request==getDealListReq){
            getDealListReq=null;
            if(listView!=null){
                listView.onRefreshComplete();
            }
        }
    }
}
