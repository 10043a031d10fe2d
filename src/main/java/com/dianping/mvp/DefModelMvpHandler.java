/*
 * Single-result counterpart of the array handler: each completion unregisters the request from the
 * owning BaseModel before notifying MvpCallBack, and a null result or null error is dropped
 * without a callback.
 */
package com.dianping.mvp;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.SimpleMsg;

public class DefModelMvpHandler<MODEL> extends BaseModelHandler<MODEL> {
    BaseModel model;
    MvpCallBack<MODEL> mvpCallBack;

    public DefModelMvpHandler(BaseModel model,MvpCallBack<MODEL> mvpCallBack) {
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }

    @Override
    public void onRequestFailed(MApiRequest req, SimpleMsg error) {
        model.removeRequest(req);
        if(error!=null){
            mvpCallBack.onRequestFailed(error.content());
        }
    }

    @Override
    public void onRequestFinish(MApiRequest<MODEL> req, MODEL result) {
        model.removeRequest(req);
        if(result!=null)
            mvpCallBack.onRequestFinish(result);
    }

}
