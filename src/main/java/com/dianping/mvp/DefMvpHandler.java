/*
 * Base for handlers of raw API responses. onRequestFinish and onRequestFailed remove the request
 * from the BaseModel and then delegate to the subclass hooks onMvpRequestFinish and
 * onMvpRequestFailed, so subclasses only decode the response. Start and progress events are
 * ignored.
 */
package com.dianping.mvp;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public abstract class DefMvpHandler implements FullRequestHandle<MApiRequest,MApiResponse>{
    BaseModel model;
    MvpCallBack<DPObject> mvpCallBack;

    public DefMvpHandler(BaseModel model,MvpCallBack<DPObject> mvpCallBack) {
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestProgress(MApiRequest req, int count, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // Unregistering before the hook runs means the model no longer holds a finished request
        // for onDestroy to abort.
        model.removeRequest(req);
        onMvpRequestFinish(req,resp);
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        model.removeRequest(req);
        onMvpRequestFailed(req, resp);
    }

    public abstract void onMvpRequestFinish(MApiRequest req, MApiResponse resp);

    public abstract void onMvpRequestFailed(MApiRequest req, MApiResponse resp);

}
