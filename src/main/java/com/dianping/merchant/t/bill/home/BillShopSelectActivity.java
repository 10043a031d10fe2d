/*
 * Lets the user pick a settlement shop for the bill home page and returns the choice to the
 * caller. onCreate reads the current shop, product code and customer id from the intent and
 * installs a BillShopSelectAdapter. The base list asks for data through getShopList, which fetches
 * the shop list with the product code and customer id. The result feeds both the adapter and the
 * array that searchShop filters locally. Tapping a row finishes with RESULT_OK and the shop's id
 * and name.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.widget.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 账单首页结账门店选择页
 */

public class BillShopSelectActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener,ShopListAdapterImpl {

    /**
     * Holds the request in flight, so callbacks can tell their own response from others; it is set
     * back to null once that request ends.
     */
    MApiRequest getShopListReq;
    private int product_code;
    private int selected_customer_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh is off, so the list is loaded only through getShopList.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // A missing extra leaves 0, so no row matches the selected shop unless some shop has id 0.
        int selected_shop_id = getIntent().getIntExtra("shop_id", 0);
        product_code = getIntent().getIntExtra("product_code", 0);
        selected_customer_id = getIntent().getIntExtra("selected_customer_id", 0);
        // The activity is passed twice: once as the ShopListAdapterImpl that loads and searches
        // data, and once as the Context.
        setAdapter(new BillShopSelectAdapter(this, selected_shop_id, this));
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DPObject obj = (DPObject) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // The caller reads the same shop_id and shop_name keys from the returned intent.
        intent.putExtra("shop_id",obj.getInt("SettleShopId"));
        intent.putExtra("shop_name",obj.getString("SettleShopName"));
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void getShopList(int startIndex) {
        Uri.Builder builder = Uri.parse("https://apie.dianping.com/billapp/settleaccountshoplist.mp").buildUpon();
        builder.appendQueryParameter("selectedproductcode",product_code+"");
        builder.appendQueryParameter("selectedcustomerid",selected_customer_id + "");
        // CRITICAL cache type; the response arrives in onRequestFinish or onRequestFailed.
        getShopListReq = mapiGet(this, builder.build().toString(), CacheType.CRITICAL);
        mapiService().exec(getShopListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            DPObject dpShopListResult = (DPObject) response.result();
            DPObject[] dpShopList = dpShopListResult.getArray("List");
            // The full array is kept for searchShop, and the whole result object then goes to the
            // adapter.
            setDpShopList(dpShopList);
            getAdapter().appendList(dpShopListResult, null);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getShopListReq) {
            getShopListReq = null;
            // A null result with the server message lets the adapter show the error.
            getAdapter().appendList(null, response.message().content());
        }
    }

    @Override
    public void searchShop(String key) {
        // Nothing happens on a null key, an empty or missing full list, or no adapter, so the
        // shown rows stay as they are.
        if (key != null && dpShopList != null && dpShopList.length > 0 && adapter != null) {
            ArrayList<DPObject> dpShopListResult = new ArrayList<>();
            for (int i = 0; i < dpShopList.length; i++) {
                // Each pass removes the adapter's current first item, so one removal happens per
                // shop in the full list.
                adapter.remove(adapter.getItem(0));
                String s = dpShopList[i].getString("SettleShopName") == null ? "" : dpShopList[i].getString("SettleShopName");
                // Spaces and closing brackets are dropped from both the key and the name, and the
                // full-width "（" becomes "(". For example, "A （B）" becomes "A(B".
                key = key.replace(" ", "").replace("（", "(").replace("）", "").replace(")", "");
                s = s.replace(" ", "").replace("（", "(").replace("）", "").replace(")", "");
                // This is a substring match after normalization, so an empty key keeps every shop.
                if (s.indexOf(key) != -1) {
                    dpShopListResult.add(dpShopList[i]);
                }
            }
            adapter.appendDPObject(dpShopListResult);
        }
    }
}
