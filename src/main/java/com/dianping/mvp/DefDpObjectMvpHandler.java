package com.dianping.mvp;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class DefDpObjectMvpHandler extends DefMvpHandler {
    public DefDpObjectMvpHandler(BaseModel model, MvpCallBack<DPObject> mvpCallBack) {
        super(model, mvpCallBack);
    }

    @Override
    public void onMvpRequestFinish(MApiRequest req, MApiResponse resp) {
        // A null result is dropped and the callback hears nothing.
        if(resp.result()!=null) mvpCallBack.onRequestFinish((DPObject) resp.result());
    }

    @Override
    public void onMvpRequestFailed(MApiRequest req, MApiResponse resp) {
        // Failure reaches the callback only when the response carries a message, and then only the
        // message text is passed.
        if (resp.message() != null) {
            mvpCallBack.onRequestFailed(resp.message().content());
        }
    }

}
