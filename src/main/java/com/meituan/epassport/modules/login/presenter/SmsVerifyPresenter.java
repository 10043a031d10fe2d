/*
 * Handles a login that needs an SMS code on top of account and password: one action requests the
 * code, the other logs in with login, password and that code. Each action clears and refills its
 * own map, sends it through EPassportApi, and on error lets BizErrorHelper.captchaErrorResume
 * repeat the request with captcha fields added to the same map. Requests subscribe on the
 * provider's io scheduler and report on its ui scheduler, and both are tracked in a
 * CompositeSubscription that unSubscribe clears. The shorter overloads take the part type from the
 * global account params and send an empty background source. After login, the view's behavior
 * value decides whether to report success, add the account to a data source, or call the
 * verify-user hook.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.SmsVerifyContract;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.plugins.datasource.DataSourcePlugins;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Behaviors 1 and 2 cast the view to FragmentActivity, so under those behaviors the view must be
 * one.
 */
public class SmsVerifyPresenter implements SmsVerifyContract.Presenter {

    /**
     * Request map for the SMS code. It is shared with its captcha retry and cleared at the start
     * of each send.
     */
    private HashMap<String, String> mSmsPassword = new HashMap<>();
    /**
     * Request map for login, reused the same way as the SMS map.
     */
    private Map<String,String> mAccountLoginMap = new HashMap<>();
    SmsVerifyContract.View mView;
    /**
     * Filled by injection when the two-argument constructor is used; the three-argument
     * constructor sets it directly.
     */
    @Inject
    EPassportApi mEPassportApi;
    private BaseSchedulerProvider mSchedulerProvider;
    private CompositeSubscription mSubscriptions;


    public SmsVerifyPresenter(SmsVerifyContract.View mView, BaseSchedulerProvider mSchedulerProvider) {
        this.mView = mView;
        this.mSchedulerProvider = mSchedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }

    public SmsVerifyPresenter(SmsVerifyContract.View mView, EPassportApi passportApi, BaseSchedulerProvider schedulerProvider) {
        this.mView = mView;
        this.mEPassportApi = passportApi;
        this.mSchedulerProvider = schedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }

    /**
     * Turns the global part type into text and passes an empty background source to the full
     * overload.
     */
    @Override
    public void sendSmsPassword(String login, String partKey) {
        String partype = "" + AccountGlobal.INSTANCE.getAccountParams().getPartType();
        sendSmsPassword(login, partKey, partype, "");
    }

    @Override
    public void sendSmsPassword(String login, String partKey, String partype, String bgSource) {
        mSmsPassword.clear();
        mSmsPassword.put("login", login);
        // part_key is sent only for a non-empty key when the part type is exactly "1"; for
        // example, key "abc" with part type "0" sends no part_key.
        if (partKey != null && !partKey.equals("") && partype != null && partype.equals("1")) {
            mSmsPassword.put("part_key", partKey);
        }

       // A null part type leaves part_type out of the request entirely.
       if(partype!=null){
           mSmsPassword.put("part_type", partype);
       }
        // verify_event is fixed to "8" for every SMS request from this presenter.
        mSmsPassword.put("verify_event", "8");
        // bgSource is stored as given; HashMap accepts a null value here.
        mSmsPassword.put("dynamic_bg_source", bgSource);
        mSubscriptions.add(mEPassportApi.sendSmsForPassword(mSmsPassword)
                .compose(RxTransformer.<PhoneResult>handleResumeResult()).observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // With a captcha answer and token, the SMS request is repeated from the
                        // same map; the retry applies handleResumeResult and io scheduling itself,
                        // since it starts below the outer compose and subscribeOn.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 8, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String captcha, String captchaToken) {
                                mSmsPassword.put("captcha_v_token", captchaToken);
                                mSmsPassword.put("captcha_code", captcha);
                                return mEPassportApi.sendSmsForPassword(mSmsPassword)
                                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.io());
                            }
                        });

                    }
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Placed below subscribeOn, so it runs on the thread that called
                        // sendSmsPassword.
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> smsPasswordResponse) {
                        mView.showProgress(false);
                        // The countdown starts only when the response and its data exist and
                        // result equals 1; otherwise only progress is hidden.
                        if (smsPasswordResponse != null && smsPasswordResponse.getData() != null)
                            if (smsPasswordResponse.getData().result == 1)
                                countDown();
                    }
                }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                // SMS errors are only shown, with no behavior-based callback.
                                BizErrorHelper.handleThrowable(mView, throwable);
                            }
                        }));
    }

    @Override
    public void verifyAndLogin(String login, String password, String smsCode, String partKey) {
        // Like the SMS overload, this uses the global part type as text and an empty background
        // source.
        String partype = "" + AccountGlobal.INSTANCE.getAccountParams().getPartType();
        verifyAndLogin(login,password,smsCode,partKey,partype,"");
    }

    @Override
    public void verifyAndLogin(String login, String password, String smsCode, String partKey, String partype, String bgSource) {
        // Cleared first so captcha fields from an earlier retry are not sent with a new login.
        mAccountLoginMap.clear();
        mAccountLoginMap.put("login", login);
        mAccountLoginMap.put("password", password);
        // sms_verify is fixed to "1", and sms_code carries the code the user entered.
        mAccountLoginMap.put("sms_verify", "1");
        mAccountLoginMap.put("sms_code", smsCode);
        mAccountLoginMap.put("part_type", partype);
        // part_key is added only for part type "1", and partKey itself is not checked here, so a
        // null key is stored as null.
        if (partype.equals("1")) {
            mAccountLoginMap.put("part_key", partKey);
        }
        mAccountLoginMap.put("dynamic_bg_source",bgSource);
        mSubscriptions.add(mEPassportApi.loginWithAccount(mAccountLoginMap)
                .compose(RxTransformer.<User>handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // On a captcha answer, the login is repeated from mAccountLoginMap with
                        // the captcha fields added.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captcha, String captchaToken) {
                                mAccountLoginMap.put("captcha_v_token", captchaToken);
                                mAccountLoginMap.put("captcha_code", captcha);
                                return mEPassportApi.loginWithAccount(mAccountLoginMap)
                                        .compose(RxTransformer.<User>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.io());
                            }
                        });
                    }
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the calling thread, because it sits below subscribeOn.
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                               @Override
                               public void call(final BizApiResponse<User> userBizApiResponse) {
                                   mView.showProgress(false);
                                   // The result is routed by getBehavior(): 0 reports success, 2
                                   // adds the account, 1 calls the verify hook, and any other
                                   // value only hides progress.
                                   switch (mView.getBehavior()) {
                                       case 0:
                                           mView.loginSuccess(userBizApiResponse.getData());
                                           break;
                                       case 2:
                                           // 保存账号放在 io 线程,结果回到主线程提示
                                           Observable.create(new Observable.OnSubscribe<Boolean>() {
                                               @Override
                                               public void call(Subscriber<? super Boolean> subscriber) {
                                                   boolean isSuccess = DataSourcePlugins.getInstance().addAccount(userBizApiResponse.getData());
                                                   // Only onNext is emitted. An exception thrown by
                                                   // addAccount goes to the empty onError, so no toast
                                                   // appears in that case.
                                                   subscriber.onNext(isSuccess);
                                               }
                                           }).subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .subscribe(new Subscriber<Boolean>() {
                                                       @Override
                                                       public void onCompleted() {

                                                       }

                                                       @Override
                                                       public void onError(Throwable e) {

                                                       }

                                                       @Override
                                                       public void onNext(Boolean isSuccess) {
                                                           // On success the view is toasted and finished as an
                                                           // activity; on failure it is toasted and stays open.
                                                           FragmentActivity activity = (FragmentActivity) mView;
                                                           if (isSuccess) {
                                                               ToastUtil.show(activity, "添加账号成功");
                                                               activity.finish();
                                                           } else {
                                                               ToastUtil.show(activity, "添加账号失败");
                                                           }
                                                       }
                                                   });
                                           break;
                                       case 1:
                                           // The view's activity and the returned user are handed
                                           // to the verify-user hook.
                                           FragmentActivity activity = (FragmentActivity) mView;
                                           EpassportPlugins.getInstance().getEpassportVerifyUserHook().onAccountVerifySuccess(activity, userBizApiResponse.getData());
                                           break;
                                       default:
                                           //no op
                                   }
                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.showProgress(false);
                                BizErrorHelper.handleThrowable(mView, throwable);
                                // After the generic error display, the behavior picks the extra
                                // reaction: loginFailed, an add-account failure toast, or the
                                // hook's failure callback.
                                switch (mView.getBehavior()) {
                                    case 0:
                                        mView.loginFailed(throwable);
                                        break;
                                    case 2:
                                        ToastUtil.show((FragmentActivity) mView, "添加账号失败");
                                        break;
                                    case 1:
                                        FragmentActivity activity = (FragmentActivity) mView;
                                        EpassportPlugins.getInstance().getEpassportVerifyUserHook().onAccountVerifyFailure(activity, throwable);
                                        break;
                                    default:
                                        //no op
                                }

                            }
                        }));
    }

    @Override
    public void unSubscribe() {
        // clear() cancels both kinds of request but leaves the composite reusable for later calls.
        mSubscriptions.clear();
    }

    /**
     * 发送短信验证码成功后开启倒数计时
     */
    private void countDown() {
        // Starts the countdown after a successful SMS send: onStart tells the view the code was
        // sent, and each tick value goes to view.countdown.
        ObservableUtil.rxCountDown(mSchedulerProvider, new ObservableUtil.CountDownListener() {

            @Override
            public void onStart() {
                mView.smsAlreadySend();
            }

            @Override
            public void onBeating(Integer mills) {
                mView.countdown(mills);
            }
        });
    }
}
