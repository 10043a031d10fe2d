/*
 * Shows one summary grouping of a pay plan's settlement, either by deal or by shop. The type code
 * chosen by SummaryAct sets the request parameters in getReqList and decides which name each row
 * displays. Tapping a row that has HasDetail opens the bill detail screen with that row, the
 * groupmode and tuan_refund.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.widget.view.BaseDPAdapter;

public class SummariesFragment extends BaseBillDetailsFragment implements AdapterView.OnItemClickListener {

    DPObject payDPObject;
    int type;
    int tuan_refund = -1;
    boolean flag = true;

    String groupmode="";
    String accountsettledetailtype="";

    public static SummariesFragment getSummaryFragment(int type,DPObject payDPObject,int tuan_refund) {
        SummariesFragment baseSummaryFragment = new SummariesFragment();
        baseSummaryFragment.type = type;
        baseSummaryFragment.payDPObject = payDPObject;
        baseSummaryFragment.tuan_refund = tuan_refund;
        return baseSummaryFragment;
    }

    @Override
    protected void getReqList(int index) {

        // Even codes give groupmode "1" and odd codes give "2", while accountsettledetailtype is
        // type/2+1. For example, code 3 gives groupmode "2" and type "2". Any other code leaves
        // both strings as they were, which is empty at first.
        switch (type)
        {
            case 0://按套餐汇总
                groupmode = "1";
                accountsettledetailtype = "1";
                break;
            case 1://按门店汇总
                groupmode = "2";
                accountsettledetailtype = "1";
                break;
            case 2://按套餐汇总
                groupmode = "1";
                accountsettledetailtype = "2";
                break;
            case 3://按门店汇总
                groupmode = "2";
                accountsettledetailtype = "2";
                break;
            case 4://按套餐汇总
                groupmode = "1";
                accountsettledetailtype = "3";
                break;
            case 5://按门店汇总
                groupmode = "2";
                accountsettledetailtype = "3";
                break;
        }

        // The pay plan supplies the account id, IsOld and PayPlanId; without a pay plan no request
        // is made.
        if (payDPObject != null) {
            request = mapiPost(this,"https://bill-api.example/billapp/tuansettlegroupdetail.mp",
                     "start", "" + index,"isold", "" + payDPObject.getInt("IsOld"), "groupmode",groupmode
                    , "accountsettledetailtype", accountsettledetailtype, "accountid", payDPObject.getString("AccountId")
                    , "payplanid", "" + payDPObject.getInt("PayPlanId"));
            mapiService().exec(request, this);
        }
    }

    @Override
    public BaseDPAdapter getMyAdapter() {
        return new SummaryAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is reduced by one before the adapter lookup, so list position 1 reads
        // adapter item 0.
        DPObject o = (DPObject)adapter.getItem(position-1);
        if(null != o && o.getBoolean("HasDetail")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billdetaill"));
            intent.putExtra("summary",o);
            intent.putExtra("groupmode",groupmode);
            // tuan_refund holds the type extra that SummaryAct passed in, so DetailsFragment makes
            // its rows clickable only when that type was 1.
            intent.putExtra("tuan_refund",tuan_refund);
            startActivity(intent);
        }
    }


    class SummaryAdapter extends BaseDPAdapter{


        public class BasicViewHolder{
            public TextView tvShopName;
            public TextView tvDetail;
            public ImageView ivArrow;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getReqList(nextStartIndex);
        }

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {

            BasicViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_summary_item, parent, false);
                holder = new BasicViewHolder();
                holder.tvShopName = (TextView)convertView.findViewById(R.id.tvShopName);
                holder.tvDetail = (TextView)convertView.findViewById(R.id.tvDetails);
                holder.ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
                convertView.setTag(holder);
            }else{
                holder = (BasicViewHolder) convertView.getTag();
            }

            DPObject obj = (DPObject)this.getItem(position);
            // Even codes are by-deal groupings and show DealName; odd codes show ShopName.
            holder.tvShopName.setText(type%2==0?obj.getString("DealName"):obj.getString("ShopName"));
            holder.tvDetail.setText(obj.getString("Comment"));
            // The arrow appears only on rows with HasDetail, which are the same rows that
            // onItemClick opens.
            holder.ivArrow.setVisibility(obj.getBoolean("HasDetail")?View.VISIBLE:View.GONE);
            return convertView;
        }
    }

}
