/*
 * Drives phone-number login and the request for a login SMS code, turning view input into request
 * maps, sending them through EPassportApi and routing results back to the view. Each action
 * refills its own reusable map and goes through ObservableUtil.appendParams, whose callback stores
 * the fingerprint and uuid on the global account params before the request is built. On error,
 * BizErrorHelper.captchaErrorResume may retry the same request with captcha fields added to that
 * map. Both request subscriptions run on the provider's io scheduler, report on its ui scheduler,
 * and are kept in one CompositeSubscription that unSubscribe clears. A successful SMS send starts
 * a countdown shown by the view.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.Fragment;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.modules.login.MobileLoginContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 手机号登录
 */
public class MobileLoginPresenter implements MobileLoginContract.Presenter {

    /**
     * Written over part_type in both request maps whenever the view's behavior mark is 1, whatever
     * part type the input carried.
     */
    static final private String tmpPartType = "0";

    private MobileLoginContract.View mView;
    /**
     * Filled by injection when the two-argument constructor is used; it must be set before either
     * request method runs.
     */
    @Inject
    EPassportApi mEPassportApi;
    private BaseSchedulerProvider mSchedulerProvider;
    /**
     * Holds both request subscriptions so unSubscribe can drop them together.
     */
    private CompositeSubscription mSubscriptions;
    /**
     * Reused across calls, and the captcha retry writes into it, so it is cleared at the start of
     * each login.
     */
    private Map<String, String> mMobileLoginMap = new HashMap<>();
    /**
     * Same reuse pattern as the login map, for the SMS code request and its captcha retry.
     */
    private Map<String, String> mRetrieveCodeMap = new HashMap<>();

    public MobileLoginPresenter(MobileLoginContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    /**
     * Takes the API directly instead of relying on injection.
     */
    public MobileLoginPresenter(MobileLoginContract.View view, EPassportApi api, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mEPassportApi = api;
        this.mSchedulerProvider = schedulerProvider;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void doLoginWithMobile(final MobileLoginInfo mobileLoginInfo) {
        // Without this clear, captcha_v_token and captcha_code from an earlier retry would be sent
        // with a new login.
        mMobileLoginMap.clear();
        mMobileLoginMap.put("mobile", mobileLoginInfo.getMobile().toString());
        mMobileLoginMap.put("sms_code", mobileLoginInfo.getSmsCode().toString());
        // String concatenation turns these values into text whatever their declared type.
        mMobileLoginMap.put("intercode", "" + mobileLoginInfo.getInterCode());
        mMobileLoginMap.put("part_type", "" + mobileLoginInfo.getPartType());
        // Mark 1 replaces the input part type with tmpPartType and sends the verify background
        // source; any other mark sends an empty dynamic_bg_source. For example, input part type 3
        // under mark 1 goes out as part_type "0".
        if (mView.getBehaviorMark() == 1) {
            mMobileLoginMap.put("part_type", tmpPartType);
            mMobileLoginMap.put("dynamic_bg_source", "" + AccountGlobal.INSTANCE.getVerifyBgsource());
        } else {
            mMobileLoginMap.put("dynamic_bg_source", "");
        }
        // The request reads mMobileLoginMap only inside this callback, after the fingerprint and
        // uuid have been stored on the shared account params.
        final Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<User>>>() {
            @Override
            public Observable<BizApiResponse<User>> call(String fingerPrint, String uuid) {
                BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fingerPrint);
                accountParams.setUuid(uuid);
                return mEPassportApi.loginWithMobile(mMobileLoginMap);
            }
        }).compose(RxTransformer.<User>handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        // Progress is hidden before the captcha flow so the view does not keep
                        // showing it while the captcha step runs.
                        mView.showProgress(false);
                        // When the helper supplies a captcha answer and token, they are added to
                        // the same map and the login is repeated. The retry applies
                        // handleResumeResult and io scheduling itself because it starts below the
                        // outer compose and subscribeOn.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 2, new Func2<String, String, Observable<BizApiResponse<User>>>() {
                            @Override
                            public Observable<BizApiResponse<User>> call(String captcha, String captchaToken) {
                                mMobileLoginMap.put("captcha_v_token", captchaToken);
                                mMobileLoginMap.put("captcha_code", captcha);
                                return mEPassportApi.loginWithMobile(mMobileLoginMap).compose(RxTransformer.<User>handleResumeResult()).subscribeOn(mSchedulerProvider.io());
                            }
                        });
                    }
                }).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe sits below subscribeOn, so this runs on the thread that
                        // called doLoginWithMobile, not on io.
                        mView.showProgress(true);
                    }
                }).subscribe(new Action1<BizApiResponse<User>>() {
                    @Override
                    public void call(BizApiResponse<User> response) {
                        mView.showProgress(false);
                        User data = response.getData();

                        // step 1 : 处理弱密码
                        if (data.isWeakPassword()) {
                            // The switch below still runs after this redirect, so under mark 0 a
                            // weak-password user is also saved and reported as logged in.
                            mView.redirectToChangePwd(mView.getBehaviorMark());
                        }
                        // step 2 : 选择行为
                        switch (mView.getBehaviorMark()) {
                            case 0:
                                // The account is saved before loginSuccess is reported.
                                mView.saveAccountInfo(data);
                                mView.loginSuccess(data);
                                break;
                            case 1:
                                // Mark 1 needs the view to be a support Fragment, because its
                                // activity is passed to the verify-user hook.
                                Fragment fragment = (Fragment) mView;
                                EpassportPlugins.getInstance().getEpassportVerifyUserHook().onMobileVerifySuccess(fragment.getActivity(), data);
                                break;
                            // Any other mark only hides progress.
                            default:
                                //no op
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        // Errors are shown through the helper with the behavior mark first; the
                        // same mark then picks loginFailure or the hook's failure callback.
                        BizErrorHelper.handleThrowable(mView, throwable, mView.getBehaviorMark());
                        switch (mView.getBehaviorMark()) {
                            case 0:
                                mView.loginFailure(throwable);
                                break;
                            case 1:
                                Fragment fragment = (Fragment) mView;
                                EpassportPlugins.getInstance().getEpassportVerifyUserHook().onMobileVerifyFailure(fragment.getActivity(), throwable);
                                break;
                            default:
                                //no op
                        }
                    }
                });
        // Tracked so unSubscribe can cancel a login that is still in progress.
        mSubscriptions.add(subscription);
    }

    @Override
    public void sendRetrieveCode(RetrieveInfo retrieveInfo) {
        // Cleared first so captcha fields from an earlier retry are not sent with a new code
        // request.
        mRetrieveCodeMap.clear();
        mRetrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        mRetrieveCodeMap.put("part_type", "" + retrieveInfo.getPartType());
        mRetrieveCodeMap.put("intercode", "" + retrieveInfo.getIntercode());
        // Same mark-1 override as in login: part_type becomes tmpPartType and the verify
        // background source is sent.
        if (mView.getBehaviorMark() == 1) {
            mRetrieveCodeMap.put("part_type", tmpPartType);
            mRetrieveCodeMap.put("dynamic_bg_source", "" + AccountGlobal.INSTANCE.getVerifyBgsource());
        } else {
            mRetrieveCodeMap.put("dynamic_bg_source", "");
        }
        final Subscription subscription = ObservableUtil.appendParams(new Func2<String, String, Observable<BizApiResponse<SendSmsResult>>>() {
            @Override
            public Observable<BizApiResponse<SendSmsResult>> call(String fingerPrint, String uuid) {
                BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setFingerPrint(fingerPrint);
                accountParams.setUuid(uuid);
                return mEPassportApi.sendMobileLoginSms(mRetrieveCodeMap);
            }
        }).compose(RxTransformer.<SendSmsResult>handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BizApiResponse<SendSmsResult>>>() {
                    @Override
                    public Observable<? extends BizApiResponse<SendSmsResult>> call(Throwable throwable) {
                        mView.showProgress(false);
                        // On a captcha answer, the SMS request is repeated from the same map with
                        // the captcha fields added.
                        return BizErrorHelper.captchaErrorResume(mView, throwable, 2, new Func2<String, String, Observable<BizApiResponse<SendSmsResult>>>() {
                            @Override
                            public Observable<BizApiResponse<SendSmsResult>> call(String captcha, String captchaToken) {
                                mRetrieveCodeMap.put("captcha_v_token", captchaToken);
                                mRetrieveCodeMap.put("captcha_code", captcha);
                                return mEPassportApi.sendMobileLoginSms(mRetrieveCodeMap).compose(RxTransformer.<SendSmsResult>handleResumeResult()).subscribeOn(mSchedulerProvider.io());
                            }
                        });

                    }
                }).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<SendSmsResult>>() {
                    @Override
                    public void call(BizApiResponse<SendSmsResult> sendSmsResult) {
                        mView.showProgress(false);
                        // The countdown starts only when data is present and its result is 1. Any
                        // other success response just hides progress.
                        if (sendSmsResult.getData() != null && sendSmsResult.getData().getResult() == 1)
                            countDown();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        // Unlike login, no behavior mark is passed and no further callback follows
                        // the error.
                        BizErrorHelper.handleThrowable(mView, throwable);
                    }
                });
        mSubscriptions.add(subscription);
    }


    @Override
    public void unSubscribe() {
        // clear() unsubscribes everything but keeps the composite usable, so later requests can
        // still be added; unsubscribe() would not allow that.
        mSubscriptions.clear();
    }

    /**
     * 发送短信验证码成功后开启倒数计时
     */
    private void countDown() {
        // onStart tells the view the code was sent, and onBeating passes each tick value on to
        // view.countdown.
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
