/*
 * Requests a voice verification code. initInfo copies a RetrieveInfo into the shared
 * retrieveCodeMap. fetchData posts the given parameters through the injected EPassportApi and
 * returns the response as an Observable.
 */
package com.meituan.epassport.component.voice;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.util.Map;

import javax.inject.Inject;

import rx.Observable;

public class YodaVoicePresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo>{
    /**
     * Package-private, so YodaVoicePresenter_MembersInjector in the same package can assign it. It
     * stays null until that injection runs.
     */
    @Inject
    EPassportApi mEPassportApi;
    public YodaVoicePresenter(ViewControllerOwner<SendSmsResult> owner, int eventTag) {
        super(owner, eventTag);
    }

    @Override
    protected void initInfo(RetrieveInfo info) {
        // The map is cleared first, so an isWaiMaiLogin key from an earlier request does not
        // persist.
        retrieveCodeMap.clear();
        this.info = info;
        retrieveCodeMap.put("mobile", info.getMobile());
        retrieveCodeMap.put("part_type", info.getPartType() + "");
        // Concatenation turns the intercode into text, so a null object would become "null".
        retrieveCodeMap.put("intercode", "" + info.getIntercode());
        retrieveCodeMap.put("dynamic_bg_source", "");
        if (info.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }


    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String , String> params) {
        // Sends the params argument it is given rather than reading retrieveCodeMap itself.
        return mEPassportApi.mobileVoiceVerify(params);
    }


}
