/*
 * Turns a password change into one network call and reports the outcome to the view.
 * changePassword puts both passwords in a form map and waits for the device fingerprint and uuid.
 * It writes them into the account params, then runs the call on the io scheduler and handles the
 * reply on the ui scheduler. Each call's subscription is collected so unSubscribe can cancel
 * whatever is still pending.
 */
package com.meituan.epassport.modules.reset.password;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Sends the old and the new password to /bizapi/resetpassword and reports the answer to the
 * view.
 */
public class ChangePwdPresenter implements ChangePwdContract.Presenter {

    /**
     * Filled by field injection, and only read inside the request lambda, so injection must happen
     * before the first changePassword call.
     */
    @Inject
    EPassportApi mEPassportApi;

    private final ChangePwdContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public ChangePwdPresenter(ChangePwdContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
    }

    @Override
    public void changePassword(String originPwd, String newPwd) {
        final Map<String, String> passwordMap = new HashMap<>();
        passwordMap.put("oldpassword", originPwd);
        passwordMap.put("newpassword", newPwd);
        // The progress indicator is switched on when the chain is subscribed, and off again in
        // both the result and the error handler.
        Subscription subscription = ObservableUtil.appendParams((fingerprint, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fingerprint);
            params.setUuid(uuid);
            return mEPassportApi.changePassword(passwordMap);
        })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe((BizApiResponse<IntResult> response) -> {
                    // A reply counts as a success only when isSuccess is true; otherwise the whole
                    // response goes to the view so it can show the server's error.
                    mView.showProgress(false);
                    if (response.isSuccess()) {
                        mView.changeSuccess();
                    } else {
                        mView.changeFailed(response);
                    }
                }, throwable -> {
                    // Every error raised by the chain shows the same toast, whatever its cause.
                    mView.showProgress(false);
                    mView.showToast(R.string.network_unavailable_please_check);
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear cancels pending calls but keeps the composite usable, so changePassword still
        // works after unSubscribe.
        mSubscriptions.clear();
    }
}
