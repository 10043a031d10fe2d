/*
 * Shows day-by-day consumption counts for one deal at one shop as a paged pull-to-refresh list,
 * under a header with the shop, the deal and its total count. The deal ID, shop ID and product
 * type come from one of two sets of extras: a ConsumeShop plus DealInfo pair, or a DailyInfo extra
 * with separate ShopName and ShopID string extras. All three values are sent with every page
 * request. The adapter requests pages through loadNextData; successful responses are appended, and
 * failures are handed to the adapter as a message. Tapping a day opens the coupon verification
 * list for that day with the same IDs.
 */
package com.dianping.merchant.t.consumedetail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;

public class DailyConsumeList extends BasePtrListActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced with a new instance on each pull-to-refresh; request callbacks append to whichever
     * instance this field holds at that moment.
     */
    private DailyListAdapter dailyListAdapter;

    private ListView mListView;
    private String dealID;
    private String shopID;
    private TextView shopName;
    private TextView dealName;
    private TextView dealNumber;
    private View header;
    private int producttype;
    /**
     * Pending daily-list request; callbacks and dialog cancel match against it by identity and
     * null it when done.
     */
    private MApiRequest getConsumeListReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPObject ConsumeShop = null;
        DPObject dealInfo = null;
        DPObject DailyInfo = null;
        // With schemetest equal to "1", all three objects are built locally with fixed fields
        // instead of read from extras.
        if (getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")) {
            ConsumeShop = new DPObject().edit()
                    .putString("BranchName", "BranchName")
                    .putString("ShopName", "ShopName")
                    .putInt("ConsumedNum", 0)
                    .putInt("ShopId", 0)
                    .generate();
            dealInfo = new DPObject().edit()
                    .putString("DealName", "DealName")
                    .putInt("DealId", 0)
                    .generate();
            DailyInfo = new DPObject().edit()
                    .putInt("ConsumedNum", 0)
                    .putString("DealName", "DealName")
                    .putInt("DealId", 0)
                    .putInt("ProductType", 0).generate();
        } else {
            ConsumeShop = (DPObject) getIntent().getParcelableExtra("ConsumeShop");
            dealInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
            DailyInfo = (DPObject) getIntent().getParcelableExtra("DailyInfo");
        }

        if (listView != null) {
            mListView = listView.getRefreshableView();
            header = LayoutInflater.from(this).inflate(R.layout.consume_daily_header, null);
            dealName = (TextView) header.findViewById(R.id.deal_name);
            shopName = (TextView) header.findViewById(R.id.company_name);
            dealNumber = (TextView) header.findViewById(R.id.consume_num);

            // ConsumeShop takes precedence over DailyInfo; with neither, the header keeps the
            // layout's text and dealID and shopID stay null.
            if (ConsumeShop != null) {
                String branchName = ConsumeShop.getString("BranchName");
                if (!TextUtils.isEmpty(branchName)) {
                    shopName.setText(ConsumeShop.getString("ShopName") + "(" + ConsumeShop.getString("BranchName") + ")");
                } else {
                    shopName.setText(ConsumeShop.getString("ShopName"));
                }
                dealNumber.setText("" + ConsumeShop.getInt("ConsumedNum"));
                shopID = "" + ConsumeShop.getInt("ShopId");
                // Without DealInfo, the deal name stays unset and dealID stays null even in this
                // branch.
                if (dealInfo != null) {
                    dealName.setText(dealInfo.getString("DealName"));
                    dealID = "" + dealInfo.getInt("DealId");
                }
                // Reads the "producttype" int extra that ConsumeDetailShopListActivity puts,
                // defaulting to 0 when it is absent.
                producttype = getIntent().getIntExtra("producttype", 0);
            } else if (DailyInfo != null) {
                // In this branch the shop name and shop ID come as plain string extras, and the
                // product type comes from DailyInfo itself.
                shopName.setText(getIntent().getStringExtra("ShopName"));
                dealNumber.setText("" + (DailyInfo.getInt("ConsumedNum")));
                dealName.setText(DailyInfo.getString("DealName"));
                dealID = "" + (DailyInfo.getInt("DealId"));
                shopID = getIntent().getStringExtra("ShopID");
                producttype = DailyInfo.getInt("ProductType");

            }
            // Added before setAdapter, which older Android ListView versions require for header
            // views.
            mListView.addHeaderView(header);
            dailyListAdapter = new DailyListAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(dailyListAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object is cast before the type check, and only ConsumeDailyListItem rows open
        // the next screen.
        DPObject item = (DPObject) parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(item, "ConsumeDailyListItem")) {
            // Logs a tap event before navigating.
            GAHelper.instance().contextStatisticsEvent(this, "ConsumptionStatistics_3", null, "tap");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumecouponverifylist"));
            // The tapped day row itself goes under the DealInfo key, along with the string IDs and
            // the int product type.
            intent.putExtra("DealInfo", item);
            intent.putExtra("DealID", dealID);
            intent.putExtra("ShopID", shopID);
            intent.putExtra("producttype", producttype);
            startActivity(intent);
        }
    }

    @Override
    protected void onPullToRefresh() {
        if (listView != null) {
            // Swaps in a new empty adapter instead of resetting the old one, so previously loaded
            // pages are dropped.
            dailyListAdapter = new DailyListAdapter();
            listView.setAdapter(dailyListAdapter);
            // The indicator is released after a fixed 200 ms, not when a request completes.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    /**
     * @param count
     * @return void
     * @Description: 获取每日消费列表
     */
    private void getDailyListReq(int count) {
        // count is the start offset from loadNextData; all parameters travel as strings, so a
        // producttype of 2 is sent as "2".
        getConsumeListReq = this.mapiPost("https://api.merchant.example/mtuangou/transaction/mconsumedailylist.mp",
                DailyConsumeList.this,
                "start", "" + count,
                "dealid", dealID,
                "shopid", shopID,
                "producttype", producttype + "");
        mapiService().exec(getConsumeListReq, DailyConsumeList.this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses for any other request are ignored.
        if (mApiRequest == getConsumeListReq) {
            DPObject shopAccountListResult = (DPObject) mApiResponse.result();
            dailyListAdapter.appendList(shopAccountListResult, null);
            getConsumeListReq = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // dismissDialog runs for every failed request, before the identity check.
        dismissDialog();
        if (mApiRequest == getConsumeListReq) {
            getConsumeListReq = null;
            // Passes null data with the response's message text, whereas a successful response
            // passes data with a null message.
            dailyListAdapter.appendList(null, mApiResponse.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts only a request that is still pending; nulling the field makes a late callback for
        // it fail the identity checks.
        if (getConsumeListReq != null) {
            mapiService().abort(getConsumeListReq, this, true);
            getConsumeListReq = null;
        }
    }

    public class DailyListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ConsumeItemHolder itemHolder;
            if (convertView == null) {
                // A new row is inflated with no parent, and its two TextViews are cached in a
                // holder stored as the view tag, which recycled rows read back.
                convertView = getLayoutInflater().inflate(R.layout.consume_daily_item, null);
                itemHolder = new ConsumeItemHolder();
                itemHolder.time = (TextView) convertView.findViewById(R.id.time);
                itemHolder.dailyNum = (TextView) convertView.findViewById(R.id.daily_num);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ConsumeItemHolder) convertView.getTag();
            }

            DPObject dpo = (DPObject) getItem(position);
            // A null item leaves a recycled row showing its previous text.
            if (dpo != null) {
                itemHolder.time.setText(dpo.getString("Date"));
                itemHolder.dailyNum.setText(dpo.getInt("ConsumedNum") + "");
            }
            return convertView;
        }

        @Override
        public void loadNextData(int currItem) {
            // currItem becomes the start offset of the next daily-list request.
            getDailyListReq(currItem);
        }

        /**
         * Caches a row's two TextViews so recycled rows skip findViewById.
         */
        public class ConsumeItemHolder {
            TextView time;
            TextView dailyNum;
        }
    }


}
