/*
 * SMS-code login presenter for dynamic-source modes. It fills mobileMap like
 * V2LoginMobilePresenter but sends dynamic_bg_source as "3", and it answers false to
 * isNeedWeakPassWord. generateRequest posts the map through EPassportApi.loginWithMobile, so the
 * injected mEPassportApi must be set first.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import javax.inject.Inject;

import rx.Observable;

public class V2VerificationMobilePresenter extends AbsMobilePresenter {

    @Inject
    protected EPassportApi mEPassportApi;

    public V2VerificationMobilePresenter(
            ViewControllerOwner<BizApiResponse<User>> viewControllerOwner) {
        super(viewControllerOwner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo info) {
        if (info == null) {
            return;
        }
        // Clearing first drops an isWaiMaiLogin key left from an earlier call. A null argument
        // returns before the clear and keeps the old map. Intercode and part type become text by
        // concatenation, so 5 becomes "5".
        mobileMap.clear();
        mobileMap.put("mobile", info.getMobile().toString());
        mobileMap.put("sms_code", info.getSmsCode().toString());
        mobileMap.put("intercode", "" + info.getInterCode());
        mobileMap.put("part_type", "" + info.getPartType());
        mobileMap.put("dynamic_bg_source", "3");
        if (info.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin",
                    "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return mEPassportApi.loginWithMobile(mobileMap);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }
}
