/*
 * Posts the edper value to the given URL and hands the decoded VerifiedTabListDo, or a failure
 * message, to the caller's MvpCallBack.
 */
package com.dianping.merchant.t.model;

import com.dianping.app.DPApplication;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;

public class VerifyRecordAndShanHuiModel  extends BaseModel {


    /**
     * 检查页面Title
     */
    public void checkTitle(String url ,String edper,DecodingFactory decode,MvpCallBack<VerifiedTabListDo> mvpCallBack){
        // The request is a POST whose only form field is "edper".
        MApiRequest request = BasicMApiRequest.mapiPost(url,decode,new String[]{"edper",edper});
        RequestHandler<MApiRequest, MApiResponse> tabHandler = new DefModelMvpHandler(this, mvpCallBack);
        // Registered with the base model before execution; the presenter's onDestroy reaches the
        // model through model.onDestroy, and DefModelMvpHandler routes the outcome to mvpCallBack.
        this.addRequest(request, tabHandler);
        DPApplication.instance().mapiService().exec(request, tabHandler);
    }
}
