/*
 * Runs an account-and-password login for a view. doLoginWithAccount copies the form into a request
 * map and starts a PassportObservableLoader with this presenter as its callbacks; getObservable
 * supplies the request stream, and onSubscribe, onNext and onFailed receive its progress and
 * outcome. On error, the stream first lets CaptchaUtils try a captcha path, then turns code 2002
 * into SMS verification, and it drops weak-password results after redirecting. The view's behavior
 * mark selects the mode: 0 saves the account and reports the login, while 1 hands the result to
 * the verify-user plugin hook. The request map, info and error envelope are shared state that each
 * new login replaces.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.Fragment;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.PassportObservableLoader;
import com.meituan.epassport.modules.CaptchaUtils;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountLoginPresenter implements AccountLoginContract.Presenter, PassportObservableLoader.LoaderCallbacks<BizApiResponse<User>> {
    private AccountLoginContract.View mView;
    private BaseSchedulerProvider mSchedulerProvider;
    /**
     * Replaces the form's part type in request mode 1.
     */
    private static final String tmpPartType = "0";
    private AccountLoginInfo mAccountLoginInfo;
    /**
     * Request body for the login call; it is refilled per login and read again by the captcha and
     * SMS error paths after the request fails.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    /**
     * clear() rather than unsubscribe() is used in unSubscribe, so the composite still accepts
     * subscriptions from later logins.
     */
    private CompositeSubscription mSubscriptions;
    @Inject
    EPassportApi mEPassportApi;

    /**
     * Recreated on each login and null before the first one; it is filled on code 2002 or on
     * failure.
     */
    private ErrorEnvelope mErrorEnvelope;

    public AccountLoginPresenter(AccountLoginContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }

    public AccountLoginPresenter(AccountLoginContract.View view, EPassportApi api, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mEPassportApi = api;
        this.mSchedulerProvider = schedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }


    @Override
    public void doLoginWithAccount(AccountLoginInfo info) {
        initLoginAccount(info);
        Subscription subscription = PassportObservableLoader.newInstance(this).start();
        // start() may return null, and only non-null subscriptions are tracked for cancelling.
        if (subscription != null) {
            this.mSubscriptions.add(subscription);
        }
    }

    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
    }


    private void initLoginAccount(AccountLoginInfo info) {
        // Clearing first drops keys from an earlier login; in mode 1, "part_key" is never put, so
        // it is absent. login and password are converted with toString, so both must be non-null.
        mAccountLoginMap.clear();
        mAccountLoginMap.put("login", info.getLogin().toString());
        mAccountLoginMap.put("password", info.getPassword().toString());
        mAccountLoginMap.put("part_type", info.getPartType() + "");
        // For example, in mode 1 with part type 3, the request carries part_type "0", no part_key
        // and the global verify background source; in other modes, part_type "3", the part key as
        // text and an empty background source.
        if (mView.getBehaviorMark() == 1) {
            mAccountLoginMap.put("part_type", tmpPartType);
            mAccountLoginMap.put("dynamic_bg_source", AccountGlobal.INSTANCE.getVerifyBgsource() + "");
        } else {
            mAccountLoginMap.put("part_key", info.getPartKey() + "");
            mAccountLoginMap.put("dynamic_bg_source", "");
        }
        mAccountLoginMap.put("remember_password", info.getRememberPwd() + "");
        // Keeps the info for savePwdInfo in onNext and starts a fresh envelope so earlier error
        // details do not carry over.
        mAccountLoginInfo = info;
        mErrorEnvelope = new ErrorEnvelope();
    }

    /**
     * Invoked through ObservableUtil.appendParams with fingerprint values, which are stored on the
     * global account params before the request map is sent.
     */
    public Observable<BizApiResponse<User>> loginWithAccount(String fp, String fingerKey) {
        BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
        params.setFingerPrint(fp);
        params.setUuid(fingerKey);
        return mEPassportApi.loginWithAccount(mAccountLoginMap);
    }

    /**
     * Returning an empty stream for 2002 completes the login without onNext or onFailed, leaving
     * the SMS screen to continue; any other error passes on unchanged.
     */
    final Observable<BizApiResponse<User>> onErrorSmsVerify(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // 2002: the login must be confirmed by SMS
            if (serverException.code == 2002) {
                mView.showProgress(false);
                if(mErrorEnvelope!=null){
                    mErrorEnvelope.setErrorCode(2002);
                    mErrorEnvelope.setComsumed(true);
                    mErrorEnvelope.setErrorMessage(e.getMessage());
                }
                mView.startSmsVerifyActivity(mAccountLoginMap.get("login"), mAccountLoginMap.get("password"), serverException.getMaskMobile(), mAccountLoginMap.get("part_key"), mAccountLoginMap.get("dynamic_bg_source"), mAccountLoginMap.get("part_type"));
                return Observable.empty();
            }
        }
        return Observable.error(e);
    }

    /**
     * Mode 1 always passes. Otherwise, a successful response saves account info in mode 0, and a
     * weak password hides progress, redirects and returns false, so onNext never sees it. Null or
     * unsuccessful responses pass through.
     */
    final Boolean filerWeakPassword(BizApiResponse<User> userBizApiResponse) {
        if (mView.getBehaviorMark() == 1) {
            return true;
        } else {
            if (userBizApiResponse != null && userBizApiResponse.isSuccess()) {
                if (mView.getBehaviorMark() == 0) {
                    mView.saveAccountInfo(userBizApiResponse.getData());
                }
                if (userBizApiResponse.getData().isWeakPassword()) {
                    mView.showProgress(false);
                    mView.redirectToChangePwd(mView.getBehaviorMark());
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public Observable getObservable() {
        // The captcha handler sees errors first, and anything it rethrows reaches the SMS handler;
        // both run on the main thread because they touch the view. The filter comes last, so
        // results recovered through the captcha path are also checked for weak passwords.
        return ObservableUtil.appendParams((fp, fingerKey) -> loginWithAccount(fp, fingerKey))
                .compose(RxTransformer.<User>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> CaptchaUtils.CaptchaAccountLoginConfirm(mView, throwable, mAccountLoginMap, mEPassportApi, mErrorEnvelope))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> onErrorSmsVerify(throwable))
                .filter(userBizApiResponse -> filerWeakPassword(userBizApiResponse));
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(BizApiResponse<User> userBizApiResponse) {
        mView.showProgress(false);
        User user = userBizApiResponse.getData();
        // In mode 1, the view is cast to Fragment, so it must be a support Fragment; any mark
        // other than 0 or 1 only hides progress.
        switch (mView.getBehaviorMark()) {
            case 0:
                mView.saveAccountInfo(userBizApiResponse.getData());
                mView.savePwdInfo(mAccountLoginInfo);
                mView.loginSuccess(user);
                break;
            case 1:
                Fragment fragment = (Fragment) mView;
                EpassportPlugins.getInstance().getEpassportVerifyUserHook().onAccountVerifySuccess(fragment.getActivity(), user);
                break;
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        mView.showProgress(false);
        // Runs for every mode before the mode switch. In mode 0, the envelope message set from the
        // throwable is then overwritten by the exception's show message in handleErrorEnvelope.
        BizErrorHelper.handleThrowable(mView, throwable, mView.getBehaviorMark());
        switch (mView.getBehaviorMark()) {
            case 0:
                BizApiException bizApiException = BizExceptionHandler.handleException(throwable);
                if(mErrorEnvelope!=null){
                    mErrorEnvelope.setErrorMessage(throwable.getMessage());
                }
                handleErrorEnvelope(bizApiException);
                mView.loginFailure(throwable);
                break;
            case 1:
                Fragment fragment = (Fragment) mView;
                EpassportPlugins.getInstance().getEpassportVerifyUserHook().onAccountVerifyFailure(fragment.getActivity(), throwable);
                break;
        }
    }

    /**
     * Uploads nothing while the envelope is null, which is only before the first login.
     */
    private void handleErrorEnvelope(BizApiException bizApiException) {
        if (mErrorEnvelope != null) {
            mErrorEnvelope.setErrorCode(bizApiException.getCode());
            mErrorEnvelope.setErrorMessage(bizApiException.getShowMessage());
            mErrorEnvelope.setErrorClass(AccountLoginPresenter.class);
            mView.uploadErrorEnvelope(mErrorEnvelope);
        }
    }

    @Override
    public void onSubscribe() {
        // Progress is shown when the loader subscribes; onNext, onFailed, the 2002 path and the
        // weak-password redirect each turn it off.
        mView.showProgress(true);
    }
}
