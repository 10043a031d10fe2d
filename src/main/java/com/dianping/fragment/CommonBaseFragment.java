/*
 * An abstract base for the fragments: it supplies empty click and MApi callbacks that subclasses
 * override only as needed, and requires every subclass to implement resetShopId and
 * fragmentChanged.
 */
package com.dianping.fragment;

import android.view.View;

import com.dianping.base.widget.NovaFragment;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

/**
 * 公共 fragment
 */
public abstract class CommonBaseFragment extends NovaFragment implements RequestHandler<MApiRequest, MApiResponse>, View.OnClickListener {
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {

    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {

    }

    /**
     * 重置shopid 并重新请求
     */
    public abstract void resetShopId();

    public abstract void fragmentChanged();
}
