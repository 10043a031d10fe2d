/*
 * Adapts an array-result request handler to MvpArrayCallBack. On finish or failure it first
 * unregisters the request from the owning BaseModel. It then forwards the non-null result array,
 * or the content of a non-null failure message; a null result or null error reaches no callback.
 */
package com.dianping.mvp;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelArrayRequestHandler;
import com.dianping.model.SimpleMsg;

public class DefModelArrayMvpHandler<ITEM> extends ModelArrayRequestHandler<ITEM> {
    BaseModel model;
    MvpArrayCallBack<ITEM> mvpCallBack;

    public DefModelArrayMvpHandler(BaseModel model,MvpArrayCallBack<ITEM> mvpCallBack) {
        this.model = model;
        this.mvpCallBack = mvpCallBack;
    }

    @Override
    public void onRequestFinish(MApiRequest<ITEM> req, ITEM[] result) {
        model.removeRequest(req);
        if(result!=null) mvpCallBack.onRequestFinish(result);
    }

    @Override
    public void onRequestFailed(MApiRequest req, SimpleMsg error) {
        model.removeRequest(req);
        if(error!=null){
            mvpCallBack.onRequestFailed(error.content());
        }
    }
}
