/*
 * Sends a password-change request for a ViewControllerOwner and returns the outcome to it.
 * ObservableUtil.appendParams supplies a fingerprint and uuid, which are written into the shared
 * account params before the API call is built. The call runs on the io scheduler and is delivered
 * on the main thread. Loading is shown at subscribe and hidden on either outcome, but only while
 * the owner is alive. Subscriptions are collected so unSubscribe can cancel them, and onDestroy
 * drops the owner reference.
 */
package com.meituan.epassport.component;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeakPasswordPresenter implements ControllerPresenter {

    /**
     * Must be injected before changePassword is called, as WeakPasswordFragment does in onCreate.
     */
    @Inject
    EPassportApi mEPassportApi;

    private ViewControllerOwner<BizApiResponse<IntResult>> owner;
    private CompositeSubscription mSubscriptions;

    public WeakPasswordPresenter(ViewControllerOwner<BizApiResponse<IntResult>> owner) {
        this.owner = owner;
        this.mSubscriptions = new CompositeSubscription();
    }

    public void changePassword(String originPwd, String newPwd) {
        HashMap<String, String> mPasswordMap = new HashMap<String, String>();
        mPasswordMap.put("oldpassword", originPwd);
        mPasswordMap.put("newpassword", newPwd);
        // The fingerprint and uuid are stored in the shared account params before the API
        // observable is returned.
        Subscription subscription = ObservableUtil.appendParams((fingerprint, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fingerprint);
            params.setUuid(uuid);
            return mEPassportApi.changePassword(mPasswordMap);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    owner.showLoading();
                })
                .subscribe(o -> {
                    // When the owner is no longer alive, the result is dropped, including the
                    // dismissLoading call.
                    if (isAlive()) {
                        owner.dismissLoading();
                        owner.onPostSuccess(o);
                    }
                }, throwable -> {
                    if (isAlive()) {
                        owner.dismissLoading();
                        FragmentActivity activity = owner.getActivity();
                        ToastUtil.show(activity, activity.getString(R.string.network_unavailable_please_check));
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes the pending requests but keeps the composite usable, so later
        // changePassword calls still work.
        mSubscriptions.clear();
        // The indicator is hidden here because a cancelled request never reaches either callback.
        owner.dismissLoading();
    }

    @Override
    public void onDestroy() {
        owner = null;
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }
}
