/*
 * Shows a sales statistics web page inside the web fragment, picking the page by consume type.
 * onActivityCreated builds the tab title bar, reads the account service and requests the list of
 * consume types. onRequestFinish stores that list and calls showTitle. With several types,
 * showTitle puts one tab per type in the title bar, and each tab click loads that type's page
 * through setUrlByConsumeType. With exactly one type, it sets a plain title and loads the page at
 * once. accountService must be assigned before the request and any page load, because both build
 * query strings from it.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.SaleStatTitleBar;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.DSCustomTitleTab;
import com.dianping.widget.view.GAHelper;

public class ZeusSaleStatFragment extends MerchantZeusFragment implements DSCustomTitleTab.OnTabClickListener, RequestHandler<MApiRequest, MApiResponse> {
    private final String TUAN = "http://api.merchant.example/tuangou/steward/consumelist";
    private final String HUI = "http://merchant.example/mopay/dpAdmin/getConsumeList?bizType=10";
    private final String FU = "http://merchant.example/mopay/dpAdmin/getConsumeList?bizType=20";
    SaleStatTitleBar saleStatTitleBar;
    /**
     * The "List" array from the consume-types response. It stays null until a response arrives,
     * and showTitle does nothing while it is null.
     */
    private DPObject[] dpConsumeTypeInfos;
    MApiRequest queryConsumeTypesReq;
    DefaultAccountService accountService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, before the request starts, so showTitle can fill it with tabs as soon as the
        // response comes back.
        saleStatTitleBar = new SaleStatTitleBar(getActivity());
        saleStatTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
        // Must come before queryConsumeTypes, whose query string reads the customer id, edper and
        // user type from this service.
        accountService = ((MerchantActivity) getActivity()).accountService();
        queryConsumeTypes();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBarHost().setLLButton(null, R.drawable.backandriod, false, null);
    }

    /**
     * Maps ConsumeType 0, 1 and 2 to the three pages, and any other value loads nothing. Only type
     * 0 gets the account parameters appended, as "?customerid=…&edper=…&usertype=…" after the base
     * address.
     */
    private void setUrlByConsumeType(DPObject dpConsumeTypeInfo){
        int type = dpConsumeTypeInfo.getInt("ConsumeType");
        if(type == 0){
            loadUrl(TUAN + "?customerid=" + accountService.customerId() + "&edper=" + accountService.edper() + "&usertype=" + accountService.userType());
        }else if(type == 1) {
            loadUrl(HUI);
        }else  if(type == 2){
            loadUrl(FU);
        }
    }

    public void showTitle(){
        // An empty array passes this check but matches neither branch, so no title is set and no
        // page is loaded.
        if(dpConsumeTypeInfos != null){
            if(dpConsumeTypeInfos.length > 1){
                saleStatTitleBar.getDefaultDSCustomTitleTab().setOnTabChangeListener(this);
                for(DPObject dpConsumeTypeInfo : dpConsumeTypeInfos){
                    // Each tab carries its whole DPObject. onTabClick expects the clicked tab
                    // view's tag to be this object.
                    saleStatTitleBar.getDefaultDSCustomTitleTab().addTab(dpConsumeTypeInfo.getString("ConsumeTypeName"), dpConsumeTypeInfo);
                }
                replaceTitleBar(saleStatTitleBar);
            }else if(dpConsumeTypeInfos.length == 1){
                setTitle(dpConsumeTypeInfos[0].getString("ConsumeTypeName"));
                setUrlByConsumeType(dpConsumeTypeInfos[0]);
            }
        }
    }

    void queryConsumeTypes() {
        // This fragment is passed as the handler, so the response arrives in onRequestFinish or
        // onRequestFailed below.
        queryConsumeTypesReq = ((MerchantActivity) getActivity()).mapiGet(
                "http://api.merchant.example/tuangou/app/queryconsumetypes.mp?" + "customerid=" + accountService.customerId() + "&usertype=" + accountService.userType() + "&edper=" + accountService.edper(),
                this, CacheType.DAILY);
        ((MerchantActivity) getActivity()).mapiService().exec(queryConsumeTypesReq, this);
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The loading fragment tagged "sale_fragment" is hidden on both success and failure.
        LoadingFragment.hideFragment(getActivity(), "sale_fragment");
        // If the response has no "List", the field becomes null and showTitle shows nothing.
        dpConsumeTypeInfos = ((DPObject)mApiResponse.result()).getArray("List");
        showTitle();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        LoadingFragment.hideFragment(getActivity(), "sale_fragment");
    }

    @Override
    public void onTabClick(DSCustomTitleTab titleTab, View view, int currentTabIndex, int lastTabIndex) {
        // The page is reloaded on every click, including a click on the tab that is already
        // current. The statistics event is sent only when the tab actually changes.
        DPObject dpConsumeTypeInfo = (DPObject) view.getTag();
        setUrlByConsumeType(dpConsumeTypeInfo);
        if (currentTabIndex != lastTabIndex) {
            GAHelper.instance().statisticsEvent(view.getContext(), null, dpConsumeTypeInfo.getString("ConsumeTypeName"), Integer.MAX_VALUE, null, "tap");
        }
    }
}
