/*
 * Turns a MobileLoginInfo into form fields for a voice-code login and builds the request that
 * submits them through the injected EPassportApi. It does this by overriding hooks of
 * AbsMobilePresenter: initLoginInfo fills the shared mobileMap, and generateRequest sends it.
 */
package com.meituan.epassport.component.voice;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import javax.inject.Inject;

import rx.Observable;

public class YodaVoiceLoginPresenter extends AbsMobilePresenter{

    /**
     * Stays null until YodaVoiceLoginPresenter_MembersInjector assigns it, which must happen
     * before generateRequest runs.
     */
    @Inject
    protected EPassportApi mEPassportApi;

    public YodaVoiceLoginPresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        super(owner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo mobileLoginInfo) {
        loginInfo = mobileLoginInfo;
        // The map is cleared first, so keys from an earlier attempt, such as isWaiMaiLogin, are
        // not carried into this one.
        mobileMap.clear();
        // The entered code is sent under voice_code. Calling toString on a null mobile or code
        // throws.
        mobileMap.put("mobile", mobileLoginInfo.getMobile().toString());
        mobileMap.put("voice_code", mobileLoginInfo.getSmsCode().toString());
        // Concatenation turns the inter code into text, so 1 becomes "1" and a null object becomes
        // "null".
        mobileMap.put("intercode", mobileLoginInfo.getInterCode() + "");
        mobileMap.put("part_type", mobileLoginInfo.getPartType() + "");
        mobileMap.put("dynamic_bg_source", "");
        if (mobileLoginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }


    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return mEPassportApi.mobileLoginViaVoice(mobileMap);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }

}
