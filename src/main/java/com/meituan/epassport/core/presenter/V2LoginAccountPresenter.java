/*
 * Account-and-password login presenter that turns an AccountLoginInfo into the request map held by
 * AbsAccountPresenter. It answers true to both the isNeedWeakPassWord and isNeedYoda hooks, and
 * the base class decides what those answers trigger.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class V2LoginAccountPresenter extends AbsAccountPresenter {

    public V2LoginAccountPresenter(
            @NonNull ViewControllerOwner<BizApiResponse<User>> viewControllerOwner) {
        super(viewControllerOwner);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return true;
    }

    @Override
    protected boolean isNeedYoda() {
        return true;
    }


    @Override
    public void initPassportData(@NonNull AccountLoginInfo passportLoginInfo) {
        // A null argument returns at once and leaves the earlier map and mLoginInfo in place.
        if (passportLoginInfo == null) {
            return;
        }
        // The map is cleared first so that keys from an earlier call, such as isWaiMaiLogin, do
        // not survive when the new info does not set them. A null login or password throws
        // NullPointerException after the clear.
        mAccountMap.clear();
        mLoginInfo = passportLoginInfo;
        mAccountMap.put("login", passportLoginInfo.getLogin().toString());
        mAccountMap
                .put("password", passportLoginInfo.getPassword().toString());
        mAccountMap.put("remember_password",
                String.valueOf(passportLoginInfo.getRememberPwd()));
        mAccountMap.put("part_type",
                String.valueOf(passportLoginInfo.getPartType()));
        mAccountMap.put("part_key",
                String.valueOf(passportLoginInfo.getPartKey()));
        if (passportLoginInfo.isWaiMaiLogin()) {
            mAccountMap.put("isWaiMaiLogin",
                    "isWaiMaiLogin");
        }
    }
}
