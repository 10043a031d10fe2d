/*
 * Shows a list of shops and hands the tapped shop back to the calling screen as an "MPShop" extra
 * with RESULT_OK. onCreate builds a ShopListAdapter around the currently selected shop id and
 * passes this activity as its ShopListAdapterImpl callback; getShopList is that callback and sends
 * the page request. Only one list request is tracked at a time in getShopListReq, and both
 * response handlers act only when the reply belongs to that request. The shared listView's refresh
 * state is completed on success or failure.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class VerifyRecondShopSelectActivity extends BaseShopListActivity implements OnItemClickListener,ShopListAdapterImpl{
    MApiRequest getShopListReq;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is turned off, so new pages come only through the adapter calling
        // getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        DPObject shopSelect=(DPObject) getIntent().getParcelableExtra("MPShop");
        // The caller's "MPShop" extra sets the current shop id; without it the configured default
        // shop id is used.
        setAdapter(new ShopListAdapter(this,shopSelect==null?shopConfig().shopId():shopSelect.getInt("ShopId"),this));
        listView.setAdapter(getAdapter());
        initView();
    }

    private void initView(){
        // This local lookup by R.id.list hides the inherited listView field but is used only to
        // attach the click listener.
        PullToRefreshListView listView=(PullToRefreshListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj=parent.getItemAtPosition(position);
        // Only rows holding an "MPShop" DPObject end the screen; taps on any other row are
        // ignored.
        if(DSUtils.isDPObjectof(obj, "MPShop")){
            Intent intent=new Intent();
            intent.putExtra("MPShop",(DPObject)obj);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void getShopList(int startIndex) {
        Uri.Builder builder=Uri.parse("https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
        builder.appendQueryParameter("edper",accountService().edper());
        builder.appendQueryParameter("start",""+startIndex);
        // The request is kept in the field so onRequestFinish and onRequestFailed can recognise
        // their own reply by identity.
        getShopListReq = mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if(request==getShopListReq){
            getShopListReq=null;
            DPObject dpShopListResult =(DPObject)response.result();
            DPObject[] dpShopList=dpShopListResult.getArray("List");
            setDpShopList(dpShopList);
            getAdapter().appendList(dpShopListResult,null);
            if(listView!=null){
                listView.onRefreshComplete();
            }
        }
    }


    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if(request==getShopListReq){
            getShopListReq=null;
            // On failure the adapter gets no result object, only the server's message text.
            getAdapter().appendList(null, response.message().content());
            if(listView!=null){
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that closing plays the downward slide animation.
        overridePendingTransition(R.anim.activity_down_in,R.anim.activity_down_out);
    }
}
