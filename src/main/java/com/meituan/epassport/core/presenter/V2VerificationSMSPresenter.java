/*
 * Requests a login SMS code for dynamic-source modes. initInfo builds the retrieveCodeMap like
 * V2SendSMSPresenter but fixes part_type to "0" and sets dynamic_bg_source to "3". fetchData sends
 * a map through EPassportApi.sendMobileLoginSmsV2.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.util.Map;

import javax.inject.Inject;

import rx.Observable;

public class V2VerificationSMSPresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {

    @Inject
    EPassportApi mEPassportApi;

    public V2VerificationSMSPresenter(ViewControllerOwner<SendSmsResult> viewControllerOwner, int smsScene) {
        super(viewControllerOwner, smsScene);
    }

    @Override
    protected void initInfo(RetrieveInfo info) {
        if (info == null) {
            return;
        }
        // Clearing first stops an earlier isWaiMaiLogin key from reaching the new request. A null
        // info returns before this and leaves the map as it was.
        retrieveCodeMap.clear();
        this.info = info;
        retrieveCodeMap.put("mobile", info.getMobile());
        retrieveCodeMap.put("intercode", info.getIntercode() + "");
        retrieveCodeMap.put("part_type", 0 + "");
        retrieveCodeMap.put("dynamic_bg_source", "3");
        if (info.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    /**
     * Sends the argument map, which shadows the field of the same name. mEPassportApi must be
     * injected first, or this throws NullPointerException.
     */
    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(
            Map<String, String> retrieveCodeMap) {
        return mEPassportApi.sendMobileLoginSmsV2(retrieveCodeMap);
    }

}
