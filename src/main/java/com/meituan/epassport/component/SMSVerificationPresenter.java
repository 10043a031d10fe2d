/*
 * Sends the SMS-code request and reports the outcome to its owner. `sendSMScode` rebuilds the
 * stored parameters from the non-empty arguments; `execute` then calls `sendSmsForPassword` on the
 * IO scheduler and handles the response on the main thread, showing loading on subscribe. A
 * `ServerException` that calls for a picture captcha is swallowed instead: a captcha dialog opens,
 * and the user's answer re-runs `execute` with the captcha token and code added to the stored
 * parameters. Other failures are shown to the user and passed to `onPostFailure`. Every request
 * subscription goes into one `CompositeSubscription`, so `unSubscribe` can cancel them all.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.error.PicCaptchaProvider;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SMSVerificationPresenter implements ControllerPresenter {
    private ViewControllerOwner<PhoneResult> owner;
    /**
     * Parameters of the latest `sendSMScode` call, kept as a field so that the captcha retry can
     * resend them.
     */
    private HashMap<String, String> mSMSPassword = new HashMap<>();
    /**
     * Built in `isNeedCaptcha` and read right after in `onErrorCaptchaVerification`.
     */
    private PicCaptchaProvider.CaptchaMessage mCaptchaMessage;

    @Inject
    EPassportApi mEPassportApi;

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public SMSVerificationPresenter(ViewControllerOwner<PhoneResult> owner) {
        this.owner = owner;
    }

    public void initSMSInfo(String login, String partKey, String partType, String bgSource) {
        // Cleared first so that a key set on an earlier call does not linger when its argument is
        // now empty.
        mSMSPassword.clear();
        if (!TextUtils.isEmpty(login))
            mSMSPassword.put("login", login);
        mSMSPassword.put("verify_event", "8");
        if (!TextUtils.isEmpty(bgSource)) {
            mSMSPassword.put("dynamic_bg_source", bgSource);
        }
        if (!TextUtils.isEmpty(partKey)) {
            mSMSPassword.put("part_key", partKey);
        }
        if (!TextUtils.isEmpty(partType)) {
            mSMSPassword.put("part_type", partType);
        }
    }

    public void sendSMScode(String login, String partKey, String partType, String bgSource) {
        initSMSInfo(login, partKey, partType, bgSource);
        execute(mSMSPassword);
    }

    /**
     * Puts `append` in first and `mSMSPassword` last, so stored values win on a clash. A captcha
     * retry sends, for example, `login` and `verify_event` plus `captcha_v_token` and
     * `captcha_code`.
     */
    private void execute(Map<String, String> append) {
        Map<String, String> params = new HashMap<>();
        if (!(append == null || append.isEmpty())) {
            params.putAll(append);
        }
        params.putAll(mSMSPassword);

        // `doOnSubscribe` sits below `observeOn`, so `showLoading` runs on the subscribing thread
        // rather than being moved to the main thread.
        Subscription subscription = mEPassportApi.sendSmsForPassword(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        owner.showLoading();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        return onErrorCaptchaVerification(throwable);
                    }
                })
                .subscribe(new Subscriber<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The owner may have been destroyed while the request was running; in that
                        // case no UI call is made.
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        EpassportException e = ExceptionHandler.showUserError(owner, throwable);
                        owner.onPostFailure(e);
                    }

                    @Override
                    public void onNext(BizApiResponse<PhoneResult> sendSmsResult) {
                        if (!isAlive()) {
                            return;
                        }
                        owner.dismissLoading();
                        // Only a non-null response whose data has `result` equal to 1 reaches
                        // `onPostSuccess`; any other response only dismisses loading.
                        if (sendSmsResult == null || sendSmsResult.getData() == null || sendSmsResult.getData().result != 1) {
                        } else {
                            owner.onPostSuccess(sendSmsResult.getData());
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }


    @SuppressWarnings("ConstantConditions")
    private boolean isNeedCaptcha(ServerException ex) {
        // When the exception does not call for a captcha, the method returns before touching
        // `mCaptchaMessage`.
        PicCaptchaProvider.CaptchaMessage.Builder builder = PicCaptchaProvider.isNeeded(ex);
        boolean isNeeded = builder.isNeeded();
        if (!isNeeded) {
            return false;
        }
        builder.token(ex.getCaptchaToken());
        builder.event(8);

        // Runs when the user submits a captcha. It reads the token from the builder and starts a
        // fresh `execute`, so one answer resends the whole request under a new subscription.
        builder.function(new Func1<String, Void>() {
            @Override
            public Void call(String captcha) {
                Map<String, String> map = new HashMap<>();
                map.put("captcha_v_token", builder.getToken());
                map.put("captcha_code", captcha);
                execute(map);
                return null;
            }
        });
        mCaptchaMessage = builder.build();
        return true;
    }

    final Observable<BizApiResponse<PhoneResult>> onErrorCaptchaVerification(Throwable throwable) {
        // Order of checks: a dead owner, a non-server error, or an error that needs no captcha all
        // rethrow the original throwable to `onError`.
        if (!isAlive()) {
            return Observable.error(throwable);
        }
        if (!(throwable instanceof ServerException)) {
            return Observable.error(throwable);
        }
        ServerException ex = (ServerException) throwable;
        boolean isNeeded = isNeedCaptcha(ex);
        if (!isNeeded) {
            return Observable.error(throwable);
        }
        // Opens the captcha dialog on the owner's fragment manager and dismisses loading, because
        // this request ends without `onNext`.
        PicCaptchaProvider.of(owner.getOwnerFragmentManager(), mCaptchaMessage);
        owner.dismissLoading();
        return Observable.empty();
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

    @Override
    public void onDestroy() {
        // Drops the owner reference; callbacks that arrive later go through `isAlive`.
        owner = null;
    }

    @Override
    public void unSubscribe() {
        // `clear` unsubscribes every pending request but keeps the composite usable, so later
        // calls to `execute` can still add to it.
        mSubscriptions.clear();
        owner.dismissLoading();
    }
}
