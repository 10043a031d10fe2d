/*
 * Presenter for the sign-up flow: it sends and verifies an SMS code, then registers the account
 * through one of three API calls, reporting progress, toasts, success and errors to
 * SignUpContract.View. The mSmsCode map lives as long as the presenter and collects mobile,
 * intercode, SMS code and any captcha fields, so later requests carry whatever earlier ones added.
 * signUp(login, password) reads mobile and intercode from that map, so it depends on an earlier
 * send or verify. Every request runs on the io scheduler, delivers on the ui scheduler and is
 * added to mSubscriptions, which unSubscribe clears.
 */
package com.meituan.epassport.modules.signup.presenter;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 注册
 */
public class SignUpPresenter implements SignUpContract.Presenter {

    /**
     * Holds every request started here so unSubscribe can cancel them together.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Filled by injection when the two-argument constructor is used and passed in directly by the
     * three-argument one; it must be set before any request method runs.
     */
    @Inject
    EPassportApi mEPassportApi;

    private SignUpContract.View mView;
    /**
     * Request parameters shared by sendSmsCode and verifySmsCode; entries are overwritten but
     * never removed, so captcha fields from one send remain on later requests.
     */
    private HashMap<String, String> mSmsCode;
    /**
     * Body of the current registration request, rebuilt or refilled by each sign-up method.
     */
    private HashMap<String, String> mSignUp;
    private BaseSchedulerProvider mSchedulerProvider;

    /**
     * Seeds mSmsCode with verify_event "5" and the part type as it stands at construction, leaving
     * mEPassportApi to be injected.
     */
    public SignUpPresenter(SignUpContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
        mSmsCode = new HashMap<>();
        mSmsCode.put("verify_event", "5");
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
    }

    /**
     * Same setup, with the API supplied directly so no injection is needed.
     */
    public SignUpPresenter(SignUpContract.View view, EPassportApi ePassportApi, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mEPassportApi = ePassportApi;
        this.mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
        mSmsCode = new HashMap<>();
        mSmsCode.put("verify_event", "5");
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
    }

    @Override
    public void sendSmsCode(String mobile, String intercode) {
        // Stored in the shared map, so verifySmsCode and signUp(login, password) see these values
        // too.
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("intercode", intercode);

        // The callback receives a fingerprint and uuid and writes both onto the global account
        // params before sending, so the request goes out only after those values are set.
        Observable<BizApiResponse<PhoneResult>> smsCodeOb = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
            @Override
            public Observable<BizApiResponse<PhoneResult>> call(String fingerPrint, String uuid) {
                BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
                params.setFingerPrint(fingerPrint);
                params.setUuid(uuid);

                return mEPassportApi.sendSmsCode(mSmsCode);
            }
        });
        // Responses pass through handleResumeResult first; any error after that is routed into the
        // captcha path below rather than straight to the error handler.
        Subscription subscription = smsCodeOb.compose(RxTransformer.<PhoneResult>handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<PhoneResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<PhoneResult>> call(Throwable throwable) {
                        //图形验证逻辑
                        mView.showProgress(false);
                        // Hides progress and hands the error to BizErrorHelper with event 5 and a
                        // retry function; the retry stores the captcha token and code in mSmsCode
                        // and resends on io, so those fields stay on every later request from this
                        // presenter.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 5, new Func2<String, String, Observable<BizApiResponse<PhoneResult>>>() {
                            @Override
                            public Observable<BizApiResponse<PhoneResult>> call(String captcha, String captchaToken) {
                                mSmsCode.put("captcha_v_token", captchaToken);
                                mSmsCode.put("captcha_code", captcha);
                                return mEPassportApi.sendSmsCode(mSmsCode)
                                        .compose(RxTransformer.<PhoneResult>handleResumeResult())
                                        .subscribeOn(mSchedulerProvider.io());
                            }
                        });
                    }
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    // Placed after subscribeOn, so showProgress(true) runs on the thread that
                    // calls subscribe, not on io.
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> smsCodeResponse) {
                        mView.showProgress(false);
                        // Only a result of 1 starts the countdown and shows the toast; any other
                        // result, or a missing body, just hides the progress.
                        if (smsCodeResponse != null && smsCodeResponse.getData() != null && smsCodeResponse.getData().result == 1) {
                            mView.countdownMsgCode();
                            mView.showToast(R.string.biz_send_sms_success);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void verifySmsCode(String smsCode, String mobile, String intercode) {
        // Overwrites mobile, SMS code and intercode in the shared map; captcha fields from an
        // earlier send are still included.
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("sms_code", smsCode);
        mSmsCode.put("intercode", intercode);

        Subscription subscription = mEPassportApi.verifySmsCode(mSmsCode)
                .compose(RxTransformer.<PhoneResult>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<PhoneResult>>() {
                    @Override
                    public void call(BizApiResponse<PhoneResult> smsCodeResponse) {
                        mView.showProgress(false);
                        // Only a result of 1 confirms the number and moves to the next page;
                        // otherwise the user stays on this step.
                        if (smsCodeResponse != null && smsCodeResponse.getData() != null && smsCodeResponse.getData().result == 1) {
                            mView.showToast(R.string.biz_mobile_verify_success);
                            mView.showNextPager();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void signUp(String login, String password) {
        // Builds a new map each call; if neither sendSmsCode nor verifySmsCode ran first, mobile
        // and intercode are put in as null.
        mSignUp = new HashMap<>();
        mSignUp.put("login", login);
        mSignUp.put("password", password);
        mSignUp.put("mobile", mSmsCode.get("mobile"));
        mSignUp.put("intercode", mSmsCode.get("intercode"));
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");

        Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func1 = map -> mEPassportApi.signUp(map);
        signUp(mSignUp, func1);
    }

    @Override
    public void signUp(String intercode, String mobile, String smscode, String password) {
        // Reuses the map when one exists, clearing it so no keys from an earlier attempt are sent.
        if(mSignUp != null) {
            mSignUp.clear();
        }else {
            mSignUp = new HashMap<>();
        }
        // The mobile number doubles as the login name for this endpoint.
        mSignUp.put("login", mobile);
        mSignUp.put("password", password);
        mSignUp.put("mobile", mobile);
        mSignUp.put("intercode", intercode);
        mSignUp.put("sms_code", smscode);
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");

        Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func1 = map -> mEPassportApi.signUpV2(map);
        signUp(mSignUp, func1);
    }

    /**
     * Shared request handling for both signUp overloads; func picks the endpoint, signUp or
     * signUpV2, and receives params.
     */
    private void signUp(HashMap<String, String> params, Func1<HashMap<String, String>, Observable<BizApiResponse<User>>> func) {
        Subscription subscription = func.call(params)
                .compose(RxTransformer.<User>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> loginResponse) {
                        mView.showProgress(false);
                        // A response without data only hides the progress; no success or failure
                        // callback is made.
                        if (loginResponse != null && loginResponse.getData() != null) {
                            mView.signUpSuccess(loginResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        // On error the view gets both the generic error handling and the
                        // sign-up-specific failure callback, in that order.
                        mView.handleThrowable(throwable);
                        mView.signUpFailure(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void mobilesignUp(String mobile, String intercode, String smscode) {
        // Builds a new map with the mobile, intercode, SMS code and part type only; no login or
        // password is sent.
        mSignUp = new HashMap<>();
        mSignUp.put("mobile", mobile);
        mSignUp.put("intercode", intercode);
        mSignUp.put("sms_code", smscode);
        mSignUp.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");

        Subscription subscription = mEPassportApi.mobileSignUp(mSignUp)
                .compose(RxTransformer.<User>handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> loginResponse) {
                        mView.showProgress(false);
                        if (loginResponse != null && loginResponse.getData() != null) {
                            mView.signUpSuccess(loginResponse.getData());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        mView.handleThrowable(throwable);
                        mView.signUpFailure(throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * clear unsubscribes all pending requests but keeps the composite usable, so the presenter can
     * start new requests after this.
     */
    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
    }
}
