/*
 * Lists the individual receipts behind one summary row. The summary object p supplies the filters
 * for receiptdetail.mp, and the adapter asks for each page through getReqList with its start
 * index. Each row shows either the shop name or the deal name, depending on groupmode. When
 * tuan_refund is 1, tapping a row opens an order-detail view with that row's data. After each
 * finished response, the result's Title is passed to the TitleCallBack.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.view.BaseDPAdapter;

public class DetailsFragment extends BaseBillDetailsFragment{

    DPObject p;
    String groupmode;
    int tuan_refund = -1;
    TitleCallBack call;

    /**
     * Values are set directly on the new instance; BillDetailAct passes itself as call, and
     * tuan_refund stays -1 until set here.
     */
    public static DetailsFragment getInstance(DPObject p,String groupmode,TitleCallBack call,int tuan_refund) {
        DetailsFragment f = new DetailsFragment();
        f.p = p;
        f.groupmode = groupmode;
        f.call = call;
        f.tuan_refund = tuan_refund;
        return f;
    }


    @Override
    protected void getReqList(int index) {
        if(p!=null){
            // Numeric fields of the summary row are turned into strings by concatenation, and
            // start carries the page offset.
            request = mapiPost(this, "https://bill-api.example/billapp/receiptdetail.mp",
                "audittype", ""+p.getInt("AuditType"), "isold", "" + p.getInt("IsOld"), "customerid"
                    , "" + p.getInt("CustomerId"), "accountid", "" + p.getString("AccountId"), "tuandeductgrouptype"
                    , "" + p.getInt("TuanDeductGroupType"), "start", "" + index, "accountsettledetailtype"
                    , "" + p.getInt("AccountSettleDetailType"), "payplanid", "" + p.getInt("PayPlanId"), "dealid"
                    , "" + p.getInt("DealId"), "shopid", "" + p.getInt("VerifyShopId"));
            mapiService().exec(request, this);
        }
    }

    @Override
    public BaseDPAdapter getMyAdapter() {
        return new BillDetailAdapter();
    }


    class BillDetailAdapter extends BaseDPAdapter{


        public class BasicViewHolder{
            public TextView tvOrderID;
            public TextView tvMoney;
            public TextView tvContentName;
            public TextView tvContent;
            public TextView tvIsChange;
            public TextView tvTime;
            public TextView tvOrderIdStr;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getReqList(nextStartIndex);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {

            BasicViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_bill_detail_item, parent, false);
                holder = new BasicViewHolder();
                holder.tvOrderID = (TextView)convertView.findViewById(R.id.tvOrderID);
                holder.tvMoney = (TextView)convertView.findViewById(R.id.tvMoney);
                holder.tvContentName = (TextView)convertView.findViewById(R.id.tvContentName);
                holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
                holder.tvIsChange = (TextView)convertView.findViewById(R.id.tvIsChange);
                holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
                holder.tvOrderIdStr = (TextView)convertView.findViewById(R.id.tvOrderIdStr);
                convertView.setTag(holder);
            }else{
                holder = (BasicViewHolder) convertView.getTag();
            }

            final DPObject obj = (DPObject)this.getItem(position);
            holder.tvOrderIdStr.setText(obj.getString("OrderIdStr"));
            holder.tvOrderID.setText(obj.getString("ReceiptId"));

            holder.tvMoney.setText(obj.getString("AmountStr"));
            // With groupmode "1" the summary was grouped by deal, so each receipt shows its shop
            // name; otherwise it shows its deal name.
            holder.tvContentName.setText(groupmode.equals("1")?"门店名":"套餐名");
            holder.tvContent.setText(groupmode.equals("1")?obj.getString("ShopName"):obj.getString("DealName"));
            holder.tvTime.setText(obj.getString("ConsumeTimeStr"));
            // tuan_refund is fixed for each fragment, so every row in one list is either clickable
            // or not.
            if(tuan_refund==1) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanorderdetails"));
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", obj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The base class handles matching and appending. After that, any non-null result supplies
        // the new title, as long as a callback is set.
        super.onRequestFinish(mApiRequest, mApiResponse);
        if(call!=null) {
            DPObject dpDealListResult = (DPObject)mApiResponse.result();
            if (dpDealListResult != null) {
                call.setTitleValue(dpDealListResult.getString("Title"));
            }
        }
    }

    /**
     * Implemented by the host so the fragment can pass the server's title up after a page loads.
     */
    public interface TitleCallBack{
        public void setTitleValue(String title);
    }
}
