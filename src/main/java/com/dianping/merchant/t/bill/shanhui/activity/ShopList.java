/*
 * Shows a pull-to-refresh, paged list of shop summaries for one pay plan. The endpoint and the
 * title come from the type and product_code intent extras. onCreate reads the extras and hands
 * itself to a ShanhuiShopAdapter as the TuanCommonDataLoader, whose loadNextData fetches the page
 * that starts at a given index. getIncomeList builds that request and keeps it in getShopListReq.
 * The request callbacks match against that field, pass the result or the error message to the
 * adapter, clear the field and end the refresh. Tapping a row flagged HasDetail opens a detail
 * list and passes it the same type and product_code.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.shanhui.adapter.ShanhuiShopAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.widget.PullToRefreshBase;

/**
 * 闪惠商户列表
 */
public class ShopList extends BasePtrListActivity implements AdapterView.OnItemClickListener, TuanCommonDataLoader {

    private ShanhuiShopAdapter shanhuiShopAdapter;
    /**
     * The list request in flight, if any. It is set when a request is sent and cleared on finish,
     * failure or destroy, and callbacks compare against it.
     */
    private MApiRequest getShopListReq;
    /**
     * Sent as auditgrouptype. Values 1, 2 and 3 pick the titles here and the row text in the
     * adapter. It is 0 when the extra is absent.
     */
    private int type;
    /**
     * The pay plan whose AccountId, IsOld and PayPlanId are sent with every list request.
     */
    private DPObject payDPObject;
    /**
     * Picks the endpoint and the title. Only 3, 7, 11 and 8 are handled, and -1 means the extra
     * was missing.
     */
    private int product_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        payDPObject = getIntent().getParcelableExtra("PayPlanDo");
        product_code = getIntent().getIntExtra("product_code", -1);
        // Without a product_code getIncomeList would send nothing, so the screen is closed.
        if(product_code == -1){
            finish();
        }
        setTitle();
        // listView comes from BasePtrListActivity. When it is null, no adapter is created.
        if (listView != null) {
            shanhuiShopAdapter = new ShanhuiShopAdapter(this, com.dianping.android_jla_bill_dppos.R.layout.shanhui_shop_item, this, type, product_code);
            // Only pulling from the top is enabled, and that pull triggers onPullToRefresh.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(shanhuiShopAdapter);
        }
    }

    /**
     * Sets the bar title from the pair of type and product_code. Any other pair, including type 0
     * or an unknown code, keeps the default title. For example, type 2 with code 7 takes the
     * code-7 title of the second case.
     */
    private void setTitle(){
        switch (type){
            case 1:
                if(product_code == 3){
                    setTitle("闪惠收入");
                }else if(product_code == 7){
                    setTitle("KTV 收入");
                }else if(product_code == 11){
                    setTitle("预定收入");
                }else if(product_code == 8){
                    setTitle("收入");
                }
                break;
            case 2:
                if(product_code == 3){
                    setTitle("闪惠退款");
                }else if(product_code == 7){
                    setTitle("KTV 退款");
                }else if(product_code == 11){
                    setTitle("预定退款");
                }else if(product_code == 8){
                    setTitle("退款");
                }
                break;
            case 3:
                if(product_code == 3){
                    setTitle("闪惠保底");
                }else if(product_code == 7){
                    setTitle("KTV 保底");
                }else if(product_code == 11){
                    setTitle("预定保底");
                }else if(product_code == 8){
                    setTitle("保底");
                }
                break;
        }
    }

    @Override
    public void loadNextData(int nextStartIndex) {
        // Passes straight through, so the adapter's next-page index becomes the start parameter.
        getIncomeList(nextStartIndex);
    }

    /**
     * Fetches one page of shop rows beginning at startIndex. Each product code has its own
     * endpoint, and an unknown code sends no request.
     */
    public void getIncomeList(int startIndex) {
        Uri.Builder builder;
        if (product_code == 3) {
            builder = Uri.parse("https://api.bill.example/billapp/mopaysettlegroupdetail.mp").buildUpon();
        } else if (product_code == 7) {
            builder = Uri.parse("https://api.bill.example/billapp/ktvsettlegroupdetail.mp").buildUpon();
        } else if (product_code == 11) {
            builder = Uri.parse("https://api.bill.example/billapp/booksettlegroupdetail.mp").buildUpon();
        } else if(product_code == 8) {
            builder = Uri.parse("https://api.bill.example/billapp/hobbitsettlegroupdetail.mp").buildUpon();
        }else {
            return;
        }

        // Every endpoint gets the same five parameters. For example, startIndex 20 with type 1
        // gives start=20 and auditgrouptype=1.
        builder.appendQueryParameter("start", "" + startIndex);
        builder.appendQueryParameter("auditgrouptype", "" + type);
        builder.appendQueryParameter("accountid", payDPObject.getString("AccountId"));
        builder.appendQueryParameter("isold", "" + payDPObject.getInt("IsOld"));
        builder.appendQueryParameter("payplanid", "" + payDPObject.getInt("PayPlanId"));

        // Caching is off, so each page comes from the network. Storing the request lets the
        // callbacks ignore responses to other requests.
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.DISABLED);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter before reloading from index 0.
        shanhuiShopAdapter.reset(true);
        getIncomeList(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DPObject shopDPObject = (DPObject) parent.getItemAtPosition(position);

        // Only rows flagged HasDetail open the detail list. The same flag shows the row's arrow in
        // ShanhuiShopAdapter.
        if (shopDPObject.getBoolean("HasDetail")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuidetaillist"));
            intent.putExtra("type", type);
            intent.putExtra("product_code", product_code);
            intent.putExtra("shopDPObject", shopDPObject);

            startActivity(intent);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        // A response to any other request leaves the list alone, but the refresh indicator is
        // still stopped below.
        if (request == getShopListReq) {
            DPObject dpObject = (DPObject) response.result();
            // The whole result object goes to the adapter, with no error text.
            shanhuiShopAdapter.appendList(dpObject, null);
            getShopListReq = null;
        }

        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            // On failure the adapter gets no data and the server's message text instead.
            shanhuiShopAdapter.appendList(null, response.message().content());
            getShopListReq = null;
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int progress, int total) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request that has not finished is aborted and forgotten when the screen is destroyed.
        if (getShopListReq != null) {
            mapiService().abort(getShopListReq, this, true);
            getShopListReq = null;
        }
    }
}
