/*
 * Fetches the tab list for the reputation main page from the server and also builds a fixed
 * three-tab list to use when that fetch gives nothing usable. getTabInfo sends an uncached GET
 * whose body is decoded into a KoubeiTabList. The result or failure goes back to the caller's
 * MvpCallBack through a DefModelMvpHandler. getDefaultTabInfo builds the fallback locally and
 * makes no network call.
 */
package com.dianping.merchant.model;

import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;

/**
 * @fun: 口碑主页数据
 */

public class NewReputationMainModel extends BaseModel {

    public void getTabInfo(final MvpCallBack<KoubeiTabList> callBack) {
        // Caching is disabled, so each call asks the server again instead of reusing an earlier
        // tab list.
        MApiRequest request = BasicMApiRequest.mapiGet("https://api.example/shopmanage/app/querykoubeitablist.mp",
                CacheType.DISABLED, KoubeiTabList.DECODER);
        RequestHandler<MApiRequest, MApiResponse> handler = new DefModelMvpHandler<>(this, callBack);
        // The request is added to the model's own request tracking before the service executes it.
        addRequest(request, handler);
        DPApplication.instance().mapiService().exec(request, handler);
    }

    /**
     * rpc异常或者数据异常 使用默认webUrl
     *
     * @return 默认
     */
    public KoubeiTabList getDefaultTabInfo(){
        KoubeiTabList tabList = new KoubeiTabList();
        // The array is sized to exactly the three tabs filled in below, and slot order is tab
        // order: 0 shop reviews, 1 deal reviews, 2 customer Q&A.
        tabList.list = new KoubeiTab[3];
        KoubeiTab tab = new KoubeiTab();
        tab.tabName = "门店评价";
        tab.actionUrl = "dpmer://dpmtshopreview";
        tab.isH5Page = false;
        tab.elementId = "mendianreview";
        tab.clickIconUrl = "https://p1.img.example/dpmerchantimage/929b1054-bea9-4a09-b1c1-117100191a3d.png";
        tab.defaultIconUrl = "https://p0.img.example/dpmerchantimage/0e2b1e09-f077-407a-b4f4-471a67b85685.png";
        tabList.list[0] = tab;

        KoubeiTab tab2 = new KoubeiTab();
        tab2.tabName = "团单评价";
        tab2.actionUrl = "dpmer://dealcommentlist";
        tab2.isH5Page = false;
        tab2.elementId = "tuandanreview";
        tab2.clickIconUrl = "https://p0.img.example/dpmerchantimage/62fea6e9-cc91-428b-b656-ffd09d5ae82e.png";
        tab2.defaultIconUrl = "https://p1.img.example/dpmerchantimage/fd747be2-7197-403b-ba78-c3570d097a91.png";
        tabList.list[1] = tab2;

        KoubeiTab tab3 = new KoubeiTab();
        tab3.tabName = "顾客问答";
        tab3.actionUrl = "https://merchant.example/ask/list";
        // This is the only fallback tab that is a web page; its actionUrl is an https address, not
        // an app route.
        tab3.isH5Page = true;
        tab3.elementId = "faqreview";
        tab3.clickIconUrl = "https://p0.img.example/dpmerchantimage/14c71579-11db-4490-823b-3096a3843dfd.png";
        tab3.defaultIconUrl = "https://p1.img.example/dpmerchantimage/f873ba05-0473-49d1-80f0-0e0d79252326.png";
        tabList.list[2] = tab3;

        return tabList;
    }
}
