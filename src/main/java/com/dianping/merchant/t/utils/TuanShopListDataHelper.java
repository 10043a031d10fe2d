/*
 * Process-wide singleton that, while no shop is selected (shop id -1), requests the receipt shop
 * list and selects the shop automatically if exactly one comes back. getDefaultShop starts the
 * request and stores it in getShopListReq; the MApiRequestHandler callbacks compare the incoming
 * request with that field, so only this helper's own request is handled. The field is cleared on
 * finish or failure, which both blocks overlapping requests and lets a later call try again.
 */
package com.dianping.merchant.t.utils;

import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.MApiRequestUtils;

public class TuanShopListDataHelper implements MApiRequestHandler {

    private MApiService apiService;

    private ShopConfig shopConfig;

    private static TuanShopListDataHelper instance;

    private MApiRequest getShopListReq;

    private TuanShopListDataHelper(){
        apiService = MerBaseApplication.instance().mapiService();
        shopConfig = MerBaseApplication.instance().shopConfig();
    }

    /**
     * Double-checked locking builds the instance lazily on first use, taking the class lock only
     * while the field is still null.
     */
    public static TuanShopListDataHelper instance(){
        if(null == instance){
            synchronized (TuanShopListDataHelper.class){
                if(null == instance){
                    instance = new TuanShopListDataHelper();
                }
            }
        }
        return instance;
    }

    public void getDefaultShop(){
        // Does nothing while a request is in flight or once a shop has been selected.
        if(getShopListReq == null && shopConfig.shopId() == -1){
            Uri.Builder builder = Uri.parse("https://api.shop.example/mtuangou/app/mgetreceiptshoplist.mp").buildUpon();
            builder.appendQueryParameter("edper", DefaultAccountService.getInstance(MerBaseApplication.instance()).edper());
            builder.appendQueryParameter("start", "0");

            getShopListReq = MApiRequestUtils.mapiGet(builder.build().toString(), this, CacheType.CRITICAL);
            apiService.exec(getShopListReq, this);
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if(shopConfig == null || request != getShopListReq){
            return ;
        }

        DPObject result = (DPObject) response.result();
        DPObject[] dpShopList = result.getArray("List");
        // Switches only when the list holds exactly one shop and no shop was picked while the
        // request ran; with zero or several shops the selection is left unchanged.
        if(!CollectionUtils.isEmpty(dpShopList) && dpShopList.length == 1 && shopConfig.shopId() == -1){
            shopConfig.switchShop(dpShopList[0], true);
        }
        getShopListReq = null;
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if(request == getShopListReq){
            getShopListReq = null;
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int what, int total) {

    }
}
