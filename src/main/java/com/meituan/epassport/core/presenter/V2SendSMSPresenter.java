/*
 * Presenter that requests a login SMS code. initInfo copies a RetrieveInfo into the
 * retrieveCodeMap held by AbsSendSMSPresenter, and fetchData sends a map through
 * EPassportApi.sendMobileLoginSmsV2. The factory builds it with an smsScene of 2, which goes
 * straight to the base class.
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

public class V2SendSMSPresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {

    @Inject
    EPassportApi mEPassportApi;

    public V2SendSMSPresenter(
            ViewControllerOwner<SendSmsResult> viewControllerOwner, int smsScene) {
        super(viewControllerOwner, smsScene);
    }

    @Override
    protected void initInfo(RetrieveInfo info) {
        if (info == null) {
            return;
        }
        // Clearing first keeps keys from an earlier call, such as isWaiMaiLogin, out of the new
        // request. A null info returns before this and leaves the old map. part_type and intercode
        // become text by concatenation.
        retrieveCodeMap.clear();
        this.info = info;
        retrieveCodeMap.put("mobile", info.getMobile());
        retrieveCodeMap.put("part_type", info.getPartType() + "");
        retrieveCodeMap.put("intercode", info.getIntercode() + "");
        retrieveCodeMap.put("dynamic_bg_source", "");
        if (info.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    /**
     * Sends the map given as the argument, which shadows the field of the same name. mEPassportApi
     * must already be injected.
     */
    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(
            Map<String, String> retrieveCodeMap) {
        return mEPassportApi.sendMobileLoginSmsV2(retrieveCodeMap);
    }

}
