/*
 * Lists the verified coupons of one deal at one shop on one day, one page at a time, under a
 * header that shows the date. initListView takes the deal, shop, date and product type from the
 * intent, or fixed values when schemetest is 1. It shows the date in the header and turns it into
 * a millisecond timestamp for the request. The adapter's loadNextData sends each page request.
 * onRequestFinish appends the result and shows the total count, and onRequestFailed appends the
 * error text instead. getDetailRequest marks the pending request, so responses to any other
 * request are ignored.
 */
package com.dianping.merchant.t.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.tuan_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 团购消费明细
 */

public class DealConsumeDetailActivity extends BasePtrListActivity {

    /**
     * The pending page request. Both callbacks compare against it by identity and then clear it.
     */
    MApiRequest getDetailRequest;

    private MyAdapter adapter;
    private View header ;
    private String deal_id ;
    private String shop_id ;
    private String time ;
    private int productType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initListView();
    }

    private void initListView() {
        ListView lv = listView.getRefreshableView();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setBackgroundColor(Color.TRANSPARENT);
        lv.setBackgroundColor(Color.TRANSPARENT);

        header = LayoutInflater.from(this).inflate(R.layout.lv_deal_consume_detail_header,null);
        // When schemetest is 1, fixed values are used instead of the intent extras.
        if (getIntParam("schemetest") == 1) {
            deal_id = "7923741";
            shop_id = "42478951";
            time = "2017-10-24";
            productType = 4;
        } else {
            deal_id = getIntent().getStringExtra("DealID");
            shop_id = getIntent().getStringExtra("ShopID");
            DPObject DealInfo = getIntent().getParcelableExtra("DealInfo");

             // The DealInfo extra must be present, because calling getString on a null DealInfo
             // would throw.
             time = DealInfo.getString("Date");
            productType = getIntent().getIntExtra("producttype", 0);
        }

        // This formatter has no explicit time zone, so parsing gives local midnight of the given
        // day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ((TextView)header.findViewById(R.id.tv_date)).setText(time);
        try {
             // The header keeps the yyyy-MM-dd text, while time becomes epoch milliseconds as a
             // string. For example, "2017-10-24" becomes the millisecond value of that day's local
             // midnight. If parsing fails, time keeps its original text.
             time = "" + dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // finish() does not return from this method, so the list setup below still runs.
        if (TextUtils.isEmpty(deal_id) || TextUtils.isEmpty(shop_id) || TextUtils.isEmpty(time)) {
            finish();
        }

        lv.addHeaderView(header);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setDivider(null);
        lv.setHeaderDividersEnabled(false);

    }

    @Override
    protected void onPullToRefresh() {
        // Pull-to-refresh clears the adapter's data. The refresh indicator is ended in both
        // request callbacks.
        adapter.reset();

    }

    private void sendDetailRequest(int statrindex){
        // Sends the edper token, shop, deal, start index, millisecond date and product type. The
        // response goes back to this activity's callbacks.
        getDetailRequest = mapiPost(this,"https://apie.dianping.com/mtuangou/transaction/mgetcouponverifylist.mp","edper", accountService().edper(),"shopid", shop_id, "dealid", deal_id, "nextstartindex", statrindex + "", "date", time + "", "producttype", "" + productType);
        mapiService().exec(getDetailRequest,this);
    }




    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getDetailRequest) {
            getDetailRequest = null;
            DPObject dpResult = (DPObject) mApiResponse.result();
            // Passes the whole response object, with no error text, to the adapter.
            adapter.appendList(dpResult,null);
            TextView tv_total_count = (TextView) findViewById(R.id.tv_consume_deal_ammount);
            // The count view is looked up by id and may be absent from the layout, so both it and
            // the result are checked.
            if (tv_total_count != null && dpResult != null) {
                String totalCount  = dpResult.getInt("TotalCount") + "";
                String des = "消费" + totalCount + "张";
                SpannableString builder = new SpannableString(des);
                // Only the number is colored #ff6633. For TotalCount 12, des is "消费12张", and
                // indexOf finds "12" at index 2, so the span covers indices 2 to 4. The prefix has
                // no digits, so the first match is always the number itself.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")),des.indexOf(totalCount),des.indexOf(totalCount) + totalCount.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_total_count.setText(builder);
            }
            listView.onRefreshComplete();

        }

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getDetailRequest) {
            getDetailRequest = null;
            // On failure the adapter gets no data and the server message, and the same message is
            // also shown as a toast.
            adapter.appendList(null,mApiResponse.message().content());
            listView.onRefreshComplete();
            showShortToast(mApiResponse.message().content());
        }
    }


    /**
     * Each row shows its 1-based position, the coupon number and the verification time.
     */
    class MyAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int i, View view, ViewGroup viewGroup) {
            DPObject dpItem = (DPObject) getItem(i);
            ViewHolder holder;
            // A new row view is inflated only when none is recycled. The holder caches its three
            // TextViews so they are not looked up again.
            if (view == null) {
                view = LayoutInflater.from(DealConsumeDetailActivity.this).inflate(R.layout.lv_deal_consume_detail_item,null);
                holder = new ViewHolder();
                holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
                holder.tv_consume_time = (TextView) view.findViewById(R.id.tv_consume_time);
                holder.tv_coupon_num = (TextView) view.findViewById(R.id.tv_coupon_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_coupon_num.setText(dpItem.getString("CouponNum"));
            // VerifiedTime must be a numeric millisecond string, or parseLong throws
            // NumberFormatException.
            long time = Long.parseLong(dpItem.getString("VerifiedTime"));
            holder.tv_consume_time.setText(dateFormat.format(new Date(time)));
            // The number comes from the adapter position, so the list header does not shift it.
            holder.tv_id.setText((i + 1) + "");

            return view;
        }

        @Override
        public void loadNextData(int start) {
            // Each page is requested from the given start index.
            sendDetailRequest(start);
        }

        /**
         * Shows time of day only, because the header already shows the date. The formatter belongs
         * to the adapter and is used only on the UI thread.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        class ViewHolder {
            TextView tv_consume_time;
            TextView tv_coupon_num;
            TextView tv_id;
        }
    }



}
