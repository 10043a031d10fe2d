/*
 * Shows a pull-to-refresh list of shops for one deal, with each shop's consumed count, under a
 * header built from the deal. The deal object comes from the intent, or is built locally in test
 * mode. It supplies dealId and productType for every page request and is passed on to the daily
 * list screen when a shop row with a nonzero count is tapped. The adapter asks for pages, and each
 * response is appended before the refresh indicator is released.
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
import com.dianping.merchant.t.consumedetail.widget.ConsumeDetailShopListHeader;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class ConsumeDetailShopListActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {

    BaseDPAdapter adapter;
    ListView mListView;
    String dealId;
    int productType;
    DPObject dealInfo;

    /**
     * Holds the in-flight shop-list request; both callbacks compare against it by identity and
     * null it, so only that request's result is handled.
     */
    MApiRequest getShopListReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the schemetest parameter equals "1", a fixed local deal object with zero IDs is
        // built instead of reading the DealInfo extra.
        if (getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")) {
            dealInfo = new DPObject().edit()
                    .putInt("DealId", 0)
                    .putInt("ProductType", 0)
                    .putString("DealName", "DealName")
                    .putString("Price", "Price")
                    .putString("OnlineTime", "OnlineTime")
                    .putInt("ConsumedNum", 0)
                    .generate();
        } else {
            dealInfo = (DPObject) getIntent().getParcelableExtra("DealInfo");
        }
        // dealInfo must be non-null here; DealId becomes a string because every request parameter
        // is passed as a string, e.g. 123 becomes "123".
        dealId = "" + dealInfo.getInt("DealId");
        productType = dealInfo.getInt("ProductType");

        // With no listView from the base class, all list setup is skipped and adapter stays null.
        if (listView != null) {
            mListView = listView.getRefreshableView();

            final ConsumeDetailShopListHeader cosumeDetailShopListHeader = new ConsumeDetailShopListHeader(this, dealInfo);
            mListView.addHeaderView(cosumeDetailShopListHeader);

            adapter = new ListViewAdapter();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // The header and non-shop rows fail the type check, and shops whose ConsumedNum is 0 do
        // nothing when tapped.
        if (DSUtils.isDPObjectof(object, "ConsumeShop") && ((DPObject) object).getInt("ConsumedNum") != 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
            intent.putExtra("ConsumeShop", (DPObject) object);
            intent.putExtra("DealInfo", dealInfo);
            // This lower-case key is the one DailyConsumeList reads back with getIntExtra.
            intent.putExtra("producttype", productType);
            startActivity(intent);
        }
    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset(true);
    }

    void getShopList(int start) {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/mtuangou/transaction/mconsumeshoplist.mp").buildUpon();
        // start is the paging offset passed from loadNextData; storing the request lets the
        // callbacks recognise it.
        getShopListReq = mapiPost(builder.build().toString(), this, "edper", accountService().edper(), "start", "" + start, "dealid", dealId, "producttype", "" + productType);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dealResultList = (DPObject) response.result();
            // Null as the second argument means no error message; the response is appended as the
            // next page.
            adapter.appendList(dealResultList, null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // On failure nothing is appended; only the request field and the refresh indicator are
        // reset.
        if (request == getShopListReq) {
            getShopListReq = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    class ListViewAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            final DPObject shopInfo = (DPObject) getItem(position);
            if (convertView == null) {
                // A recycled row is reused, but its child views are looked up again on every bind.
                convertView = LayoutInflater.from(ConsumeDetailShopListActivity.this).
                        inflate(R.layout.consume_detail_shoplist_item, parent, false);
            }

            TextView num = (TextView) convertView.findViewById(R.id.num);
            TextView shopname = (TextView) convertView.findViewById(R.id.shopname);

            num.setText("" + shopInfo.getInt("ConsumedNum"));
            String branchName = shopInfo.getString("BranchName");
            // A shop named "A" with branch "B" shows as "A(B)"; a null or empty branch shows the
            // name alone.
            if (!TextUtils.isEmpty(branchName)) {
                shopname.setText(shopInfo.getString("ShopName") + "(" + shopInfo.getString("BranchName") + ")");
            } else {
                shopname.setText(shopInfo.getString("ShopName"));
            }

            return convertView;
        }

        @Override
        public void loadNextData(int currItem) {
            // currItem becomes the start offset of the next shop-list request.
            getShopList(currItem);
        }
    }
}
