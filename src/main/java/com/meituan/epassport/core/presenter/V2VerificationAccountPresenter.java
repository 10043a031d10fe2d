/*
 * Account-and-password presenter for modes that need a dynamic source. It builds the same map as
 * V2LoginAccountPresenter, except that part_type is fixed to "0" and dynamic_bg_source is set to
 * "3". It answers false to isNeedWeakPassWord and true to isNeedYoda.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class V2VerificationAccountPresenter extends AbsAccountPresenter {

    public V2VerificationAccountPresenter(
            ViewControllerOwner<BizApiResponse<User>> viewControllerOwner) {
        super(viewControllerOwner);
    }


    @Override
    protected void initPassportData(@NonNull AccountLoginInfo passportLoginInfo) {
        // A null argument leaves the earlier map untouched. Otherwise the map is cleared first, so
        // an old isWaiMaiLogin key does not survive, and a null login or password throws
        // NullPointerException.
        if (passportLoginInfo == null) {
            return;
        }
        mAccountMap.clear();
        mLoginInfo = passportLoginInfo;
        mAccountMap.put("login", passportLoginInfo.getLogin().toString());
        mAccountMap
                .put("password", passportLoginInfo.getPassword().toString());
        mAccountMap.put("remember_password",
                String.valueOf(passportLoginInfo.getRememberPwd()));
        // getPartType is not read, so whatever part type the info holds, the request sends "0".
        mAccountMap.put("part_type", 0 + "");
        mAccountMap.put("part_key",
                String.valueOf(passportLoginInfo.getPartKey()));
        mAccountMap.put("dynamic_bg_source", "3");
        if (passportLoginInfo.isWaiMaiLogin()) {
            mAccountMap.put("isWaiMaiLogin",
                    "isWaiMaiLogin");
        }
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }

    @Override
    protected boolean isNeedYoda() {
        return true;
    }
}
