/*
 * Shared base for the paged bill lists. Subclasses supply the adapter through getMyAdapter, called
 * in onCreate, and the page request through getReqList, which stores it in request.
 * onActivityCreated wires the list to the adapter, and a pull resets the adapter. Responses are
 * appended only when they belong to the stored request.
 */
package com.dianping.merchant.t.bill.details.fragment;

import android.os.Bundle;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public abstract class BaseBillDetailsFragment extends BasePtrListFragment {

    BaseDPAdapter adapter;

    MApiRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = getMyAdapter();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onPullToRefresh() {
        adapter.reset();
    }


    /**
     * Implementations must assign the posted request to request, or the callbacks below ignore its
     * response.
     */
    protected abstract void getReqList(int starIndex);

    public abstract BaseDPAdapter getMyAdapter();


    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == request) {
            request = null;
            DPObject dpDealListResult = (DPObject)mApiResponse.result();
            if (dpDealListResult != null) {
                adapter.appendList(dpDealListResult, null);
            } else {
                // A null result still reaches the adapter, as a page with no data and no error
                // text.
                adapter.appendList(null, null);
            }

            if (listView != null)
                listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(request==mApiRequest){
            request = null;
            adapter.appendList(null, mApiResponse.message().content());
            if (listView != null)
                listView.onRefreshComplete();
        }
    }



}
