/*
 * Sends an SMS code through the same loader pattern. getObservable puts the fingerprint and uuid
 * on the account params, asks the subclass to fetch with retrieveCodeMap, and routes errors
 * through onErrorYodaVerification. When a ServerException calls for a Yoda check, the verification
 * screen opens and the stream ends empty. Its callback re-runs execute with the request and
 * response codes, and callFromYoda keeps that retry from showing loading again. Successful
 * responses hand only their data to the owner; other errors reach onFailed through
 * ExceptionHandler. Subclasses supply initInfo and fetchData(Map).
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.IExecutor;
import com.meituan.epassport.core.PassportObservableLoader;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsSendSMSPresenter<T, U> implements PassportObservableLoader.LoaderCallbacks<BizApiResponse<T>>,
        ControllerPresenter, IExecutor<U> {
    /**
     * Parameters for the send request. execute(Map) merges into it, so Yoda codes added by a retry
     * stay for later sends.
     */
    protected Map<String, String> retrieveCodeMap = new HashMap<>();
    protected U info;
    protected ViewControllerOwner<T> owner;

    private final int event;
    private PassportObservableLoader<BizApiResponse<T>> sendLoader;
    private CompositeSubscription mCompositeSubscription;
    private YodaVerificationProvider.YodaMessage mYodaMessage;
    /**
     * Set by the Yoda callback and cleared by the next onSubscribe.
     */
    private boolean callFromYoda;

    public AbsSendSMSPresenter(ViewControllerOwner<T> owner, int event) {
        this.owner = owner;
        this.event = event;
        mCompositeSubscription = new CompositeSubscription();
    }


    /**
     * 实际发送短信接口
     */
    protected abstract Observable<BizApiResponse<T>> fetchData(Map<String, String> map);

    /**
     * 初始化发送短信信息
     * 接口和此方法等待 子类实现
     *
     * @param info data
     */
    protected abstract void initInfo(U info);

    /**
     * Receives the device values from ObservableUtil.appendParams and sets them on the account
     * params before the subclass request is built.
     */
    final Observable<BizApiResponse<T>> fetchData(String fingerPrint, String uuid) {
        BizInitParams bizParams = AccountGlobal.INSTANCE.getAccountParams();
        bizParams.setFingerPrint(fingerPrint);
        bizParams.setUuid(uuid);
        return fetchData(retrieveCodeMap);
    }

    @Override
    public Observable<BizApiResponse<T>> getObservable() {
        // observable 发起网络请求，拿到数据
        return ObservableUtil.appendParams(this::fetchData)
                .compose(RxTransformer.handleResumeResult())
                .onErrorResumeNext(this::onErrorYodaVerification);
    }

    /**
     * Returning Observable.empty() completes the stream without onNext or onFailed, so no error is
     * shown while the user verifies. Every other path re-emits the original throwable, including
     * when opening Yoda throws. Once the owner is gone, errors pass straight through.
     */
    public Observable<BizApiResponse<T>> onErrorYodaVerification(Throwable throwable) {
        Observable<BizApiResponse<T>> observable;
        if (!isAlive()) {
            observable = Observable.error(throwable);
        } else {
            if (throwable instanceof ServerException) {
                ServerException exception = (ServerException) throwable;
                if (isNeedYoda(exception)) {
                    try {
                        owner.dismissLoading();
                        YodaVerificationProvider.of(owner.getActivity(), mYodaMessage);
                    } catch (Exception e) {
                        return Observable.error(throwable);
                    }

                    observable = Observable.empty();
                } else {
                    observable = Observable.error(throwable);
                }
            } else {
                observable = Observable.error(throwable);
            }
        }
        return observable;
    }

    /**
     * 是否需要弹出 Yoda
     */
    private boolean isNeedYoda(ServerException exception) {
        // The retry callback is attached only when verification is needed. mYodaMessage keeps the
        // last built message, which onErrorYodaVerification hands to YodaVerificationProvider
        // right after this returns true.
        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda(exception);
        boolean isNeedYoda = builder.isNeedYoda();
        if (isNeedYoda) {
            builder.fun2((requestCode, response) -> {
                // The flag is set before execute so the next onSubscribe skips the loading dialog
                // for this retry.
                callFromYoda = true;
                Map<String, String> sendRetrieveCode = new HashMap<>();
                sendRetrieveCode.put("request_code", requestCode);
                sendRetrieveCode.put("response_code", response);
                execute(sendRetrieveCode);
                return null;
            });
            mYodaMessage = builder.build();
        }
        return isNeedYoda;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(BizApiResponse<T> data) {
        if (!isAlive()) {
            return;
        }
        // A null response returns before loading is dismissed.
        if (data == null) {
            return;
        }
        owner.dismissLoading();
        owner.onPostSuccess(data.getData());
    }

    @Override
    public void onFailed(Throwable throwable) {
        if (!isAlive()) {
            return;
        }
        owner.dismissLoading();
        EpassportException e = ExceptionHandler.showUserError(owner, throwable);
        owner.onPostFailure(e);
    }

    @Override
    public void onSubscribe() {
        // Skips showing loading once after a Yoda retry, then resets the flag so later sends show
        // it again.
        if (!callFromYoda)
            owner.showLoading();
        else
            callFromYoda = false;
    }

    @Override
    public void unSubscribe() {
        mCompositeSubscription.clear();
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

    @Override
    public void execute(Map<String, String> map) {
        // A non-empty map re-runs initInfo with the stored info and merges the map into
        // retrieveCodeMap, replacing values that share a key. A null or empty map just resends
        // with the current state.
        if (map != null && !map.isEmpty()) {
            initInfo(info);
            this.retrieveCodeMap.putAll(map);
        }
        execute();
    }

    @Override
    public void execute() {
        // The loader is created once; each send adds its subscription so unSubscribe can cancel
        // it.
        if (sendLoader == null) {
            sendLoader = PassportObservableLoader.newInstance(this);
        }

        Subscription subscription = sendLoader.start();
        if (subscription != null) {
            this.mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void execute(U data) {
        initInfo(data);
        execute();
    }


}
