/*
 * Lists the shops tied to the account and makes the tapped one the current shop. onCreate turns
 * off pull-to-refresh and installs a ShopListAdapter seeded with the current shop id and this
 * activity as its ShopListAdapterImpl. getShopList sends a paged GET, and the response or failure
 * is passed to the adapter through appendList, either as the result object or as a message to
 * show. Tapping an MPShop row switches the shop and returns RESULT_OK to the caller.
 */
package com.dianping.merchant.t.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class SelectShopActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl {

    MApiRequest getShopListReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is disabled, so loading happens only through getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setAdapter(new ShopListAdapter(this, shopConfig().shopId(), this));
        listView.setAdapter(getAdapter());
        initView();
    }

    private void initView() {
        ((PullToRefreshListView) findViewById(R.id.list)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // Only MPShop rows switch the shop; other rows, such as a message row, are ignored.
        if (DSUtils.isDPObjectof(obj, "MPShop")) {
            chooseFinish((DPObject) obj, false);
        }
    }

    @Override
    public void getShopList(int startIndex) {
        Uri.Builder builder = Uri.parse("https://apie.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        builder.appendQueryParameter("edper", this.accountService().edper());
        builder.appendQueryParameter("start", "" + startIndex);
        // Uses the CRITICAL cache type; the request is kept so the callbacks can tell it apart.
        this.getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(this.getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == this.getShopListReq) {
            DPObject dpShopListResult = (DPObject) response.result();
            // Shops are read from the result's List array.
            DPObject[] dpShopList = dpShopListResult.getArray("List");
            if (CollectionUtils.isEmpty(dpShopList)) {
                // An empty list shows a message that no shop is linked to this account instead of
                // rows.
                this.getAdapter().appendList(null, "当前账号未关联任何门店，请使用其他账号进行验券!");
            } else {
                // Stores the shop array before the adapter appends the full result.
                setDpShopList(dpShopList);
                this.getAdapter().appendList(dpShopListResult, null);
            }
            this.getShopListReq = null;
            // Ends any refresh indicator once the page is handled, in both the success and the
            // empty case.
            this.listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == this.getShopListReq) {
            this.getShopListReq = null;
            // On failure the server message is shown in the list.
            this.getAdapter().appendList(null, response.message().content());
            this.listView.onRefreshComplete();
        }
    }

    private void chooseFinish(DPObject newShop, boolean isUnique) {
        // Passes false for the isUnique flag when switching the shop.
        shopConfig().switchShop(newShop, isUnique);
        // The launching intent is passed back as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
