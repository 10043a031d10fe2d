/*
 * SMS-code login presenter. initLoginInfo copies a MobileLoginInfo into the mobileMap held by
 * AbsMobilePresenter, and generateRequest sends that map through EPassportApi.loginWithMobile.
 * mEPassportApi is filled by V2LoginMobilePresenter_MembersInjector, so injection must happen
 * before generateRequest or the call throws NullPointerException.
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

public class V2LoginMobilePresenter extends AbsMobilePresenter {

    @Inject
    protected EPassportApi mEPassportApi;

    public V2LoginMobilePresenter(
            ViewControllerOwner<BizApiResponse<User>> viewControllerOwner) {
        super(viewControllerOwner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo info) {
        if (info == null) {
            return;
        }
        loginInfo = info;
        // Cleared before refilling so an isWaiMaiLogin key from a previous call does not linger.
        // Concatenating with an empty string turns intercode and part type into text, so 5 becomes
        // "5". dynamic_bg_source is always sent, here with an empty value.
        mobileMap.clear();
        mobileMap.put("mobile", info.getMobile().toString());
        mobileMap.put("sms_code", info.getSmsCode().toString());
        mobileMap.put("intercode", "" + info.getInterCode());
        mobileMap.put("part_type", "" + info.getPartType());
        mobileMap.put("dynamic_bg_source", "");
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
        return true;
    }

}
