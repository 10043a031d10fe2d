/*
 * Drives a password-recovery screen through two server-backed flows that share state held in this
 * presenter. In the account flow, requestMaskMobile (or sendSmsAccount) fetches the account's
 * masked phone, sendSmsPassword texts a code, verifySmsPassword checks it and stores login and
 * part_key, and resetPasswordForAcc submits the new password. In the phone flow, sendSmsCode and
 * verifySmsCode check a code sent to a mobile number, the same parameters then fetch the accounts
 * bound to it, and resetPasswordForPhone submits the new password. Each request runs on the IO
 * scheduler and reports to the view on the UI scheduler. Several requests start a
 * risk-verification dialog on certain server errors and resend themselves with the codes it
 * returns.
 */
package com.meituan.epassport.modules.password.presenter;

import com.google.gson.Gson;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.modules.password.FindPasswordContract;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

/**
 * Every request's subscription goes into one composite, so the owner must call unSubscribe when
 * the view goes away to stop callbacks reaching a dead view.
 */
public class FindPassWordPresenter implements FindPasswordContract.Presenter {
    /**
     * When the two-argument constructor is used, this stays null until the dependency injector
     * fills it, and any request made before then fails.
     */
    @Inject
    EPassportApi mEPassportApi;

    /**
     * Supplies the io scheduler for network work and the ui scheduler for every view callback and
     * for the risk-verification error handling.
     */
    private BaseSchedulerProvider mSchedulerProvider;
    /**
     * Holds the subscription of every request started here, including resends after risk
     * verification, so unSubscribe can cancel them together.
     */
    private CompositeSubscription mSubscriptions;

    private FindPasswordContract.View mView;

    /**
     * Parameters for the masked-phone request. Each requestMaskMobile call rebuilds the map.
     * sendSmsPassword reads login and part_key from it, and the risk-verification resend adds
     * request_code and response_code to it.
     */
    private HashMap<String, String> mMaskMobileMap;
    /**
     * Parameters shared by sendSmsPassword, sendSmsAccount and verifySmsPassword. The map is
     * reused, so keys such as sms_code, request_code and response_code stay in it across calls
     * until overwritten.
     */
    private HashMap<String, String> mSmsPassword;
    /**
     * Parameters of the phone flow. The same map is sent to sendSmsCodeV2, verifySmsCode and
     * getListByMobile, so keys set by one call also go with the later ones.
     */
    private HashMap<String, String> mSmsCode;
    /**
     * Set by sendSmsPassword and read when the SMS succeeds, to decide whether the view also moves
     * to the next page.
     */
    private boolean isAutoSendSms = false;

    /**
     * Login and part key sent by resetPassword. They are set through the setters or by a
     * successful verifySmsPassword. If neither happened, the map carries null for these keys.
     */
    private String mLogin;
    private String mPartKey;

    /**
     * Leaves mEPassportApi to field injection; see the field comment.
     */
    public FindPassWordPresenter(FindPasswordContract.View view, BaseSchedulerProvider schedulerProvider) {

        mView = view;
        mSchedulerProvider = schedulerProvider;

        mSubscriptions = new CompositeSubscription();
    }

    public FindPassWordPresenter(FindPasswordContract.View view, EPassportApi ePassportApi, BaseSchedulerProvider schedulerProvider) {

        mView = view;
        mEPassportApi = ePassportApi;
        mSchedulerProvider = schedulerProvider;

        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public void setPartKey(String partKey) {
        mPartKey = partKey;
    }

    @Override
    public void requestMaskMobile(String partKey, String account) {
        // A new map on every call drops any request_code/response_code left from an earlier
        // risk-verification resend.
        mMaskMobileMap = new HashMap<>();
        mMaskMobileMap.put("part_key", partKey);
        mMaskMobileMap.put("login", account);
        // The part type is turned into a string by concatenation, because every parameter map
        // holds strings only.
        mMaskMobileMap.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mMaskMobileMap.put("captcha_v_token", "");
        mMaskMobileMap.put("verify_event", "10");
        requestMaskMobileInternal();
    }

    private void requestMaskMobileInternal() {

        // appendParams passes a fingerprint and uuid to this lambda. They are written into the
        // global account params before the masked-phone request is built, so that request goes out
        // only after both are known.
        Subscription subscribe = ObservableUtil.appendParams((fingerPrint, uuid) -> {
            BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
            accountParams.setFingerPrint(fingerPrint);
            accountParams.setUuid(uuid);
            return mEPassportApi.getMaskMobileV2(mMaskMobileMap);
        }).compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable ->{
                    // This handler runs on the UI thread because observeOn(ui) comes before it,
                    // which lets it touch the view. Errors that are not ServerException pass
                    // straight through.
                    if(throwable instanceof ServerException){
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if(builder.isNeedYoda()){
                            // after risk verification, retry the request with the returned codes
                            builder.fun2((requestCode,responseCode)->{
                                // The codes go into the shared map itself, so the resend below
                                // carries them. With the current code they stay in the map until
                                // requestMaskMobile replaces it.
                                mMaskMobileMap.put("request_code", requestCode);
                                mMaskMobileMap.put("response_code", responseCode);
                                // The resend builds a new chain and subscription, which is added
                                // to mSubscriptions like the first one.
                                requestMaskMobileInternal();
                                return null;
                            });
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            // If opening the verification dialog throws, that exception replaces
                            // the server error in the error handler.
                            try {
                                YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                            }catch (Exception e){
                                return Observable.error(e);
                            }

                        }
                    }
                    // Even after the dialog has been opened, the original error still goes on to
                    // the subscriber's error handler. The resend happens separately, only when the
                    // dialog's callback fires.
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        phoneInfoBizApiResponse -> {
                            mView.showProgress(false);
                            // A null response or null data only hides the progress indicator;
                            // nothing else is shown.
                            if (phoneInfoBizApiResponse != null && phoneInfoBizApiResponse.getData() != null) {
                                mView.getMaskPhoneSuccess(phoneInfoBizApiResponse.getData());
                                // The view gets the masked phone first, then moves forward a page,
                                // so the next page can show the masked number.
                                mView.showNextPager();

                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            // Both server errors and any exception from the verification dialog
                            // end up here.
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }

    @Override
    public void sendSmsPassword(boolean isAutoSendSms) {
        // Does nothing until requestMaskMobile has run, because login and part_key are copied from
        // the masked-phone parameters.
        if (mMaskMobileMap != null) {
            this.isAutoSendSms = isAutoSendSms;
            if (mSmsPassword == null) {
                mSmsPassword = new HashMap<>();
            }
            mSmsPassword.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
            mSmsPassword.put("verify_event", "10");
            // Copying from mMaskMobileMap ties the SMS to the same account whose masked phone was
            // shown.
            mSmsPassword.put("login", mMaskMobileMap.get("login"));
            mSmsPassword.put("part_key", mMaskMobileMap.get("part_key"));

			sendSmsPasswordInternal();
        }
    }

    @Override
    public void sendSmsAccount(String partKey, String account) {
        // Unlike sendSmsPassword, this path takes login and part_key directly and does not need an
        // earlier masked-phone request.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        mSmsPassword.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        mSmsPassword.put("verify_event", "10");
        mSmsPassword.put("login", account);
        mSmsPassword.put("part_key", partKey);
        // The first attempt shows the progress indicator. Resends after risk verification pass
        // false instead.
        sendSmsAccountInternal(partKey, account, true);
    }

    private void sendSmsAccountInternal(final String partKey, final String account, boolean showLoading) {
        Subscription subscribe = mEPassportApi.sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable ->{
                    if(throwable instanceof ServerException){
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if(builder.isNeedYoda()){
                            builder.fun2((requestCode,responseCode)->{
                                mSmsPassword.put("request_code", requestCode);
                                mSmsPassword.put("response_code", responseCode);
                                // The resend passes false so the progress indicator is not shown
                                // again over the flow that follows verification.
                                sendSmsAccountInternal(partKey, account, false);
                                return null;
                            });
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                            }catch (Exception e){
                                return Observable.error(e);
                            }

                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(showLoading))
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                // Only result == 1 counts as sent. For example, after
                                // sendSmsAccount("k", "u") succeeds, the countdown starts and
                                // requestMaskMobile("k", "u") rebuilds mMaskMobileMap. The page
                                // advance then comes from that second request.
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                mView.countdownSmsPassword();
                                requestMaskMobile(partKey, account);
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }


    private void sendSmsPasswordInternal() {
        // Same endpoint and same map as sendSmsAccountInternal. On success, though, this one does
        // not fetch the masked phone again; it only starts the countdown and, if asked, advances
        // the page.
        Subscription subscribe = mEPassportApi.sendSmsForPasswordV2(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable ->{
                    if(throwable instanceof ServerException){
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if(builder.isNeedYoda()){
                            builder.fun2((requestCode,responseCode)->{
                                mSmsPassword.put("request_code", requestCode);
                                mSmsPassword.put("response_code", responseCode);
                                sendSmsPasswordInternal();
                                return null;
                            });
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                // The progress indicator is always shown on subscribe here,
                                // including on resends after risk verification.
                                mView.showProgress(false);
                                YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                            }catch (Exception e){
                                return Observable.error(e);
                            }

                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.countdownSmsPassword();
                                    // isAutoSendSms was set by the sendSmsPassword call that
                                    // started this request. A later call before this response
                                    // arrives would change which value is read.
                                    if (isAutoSendSms) {
                                        mView.showNextPager();
                                    }
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }

    @Override
    public void verifySmsPassword(String verifyCode) {
        // If no SMS was sent earlier, a new map is created that has no login or part_key, so the
        // verify request goes without them.
        if (mSmsPassword == null) {
            mSmsPassword = new HashMap<>();
        }
        // The code is added to the same map used to send the SMS, so login, part_key, verify_event
        // and any resend codes go with it.
        mSmsPassword.put("sms_code", verifyCode);

        Subscription subscribe = mEPassportApi.verifySmsPassword(mSmsPassword)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.showToast(R.string.biz_mobile_verify_success);
                                    mView.showNextPager();
                                    // Saved from the verified map so resetPasswordForAcc resets
                                    // the password of the account whose code was just checked.
                                    mLogin = mSmsPassword.get("login");
                                    mPartKey = mSmsPassword.get("part_key");
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }

    @Override
    public void resetPasswordForAcc(String newpassword) {
        // The account flow resets with verify_event "10", the value its SMS requests also send.
        resetPassword(newpassword, "10");
    }

    @Override
    public void resetPasswordForPhone(String newpassword) {
        // The phone flow resets with verify_event "11", matching sendSmsCode. mLogin and mPartKey
        // must be set through the setters first, because verifySmsCode does not set them.
        resetPassword(newpassword, "11");
    }

    @Override
    public void sendSmsCode(String mobile,String intercode) {
        if (mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }
        // Only sendSmsCode sets verify_event. verifySmsCode relies on it staying in the shared map
        // from this call.
        mSmsCode.put("verify_event", "11");
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("intercode", intercode);
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // Shows the progress indicator on the first attempt; the resend at the verification
        // callback passes false.
        sendSmsCodeInternal(true);
    }

    private void sendSmsCodeInternal(boolean showLoading) {
        // The fingerprint and uuid are written into the global account params before each send, as
        // in requestMaskMobileInternal.
        Subscription subscribe = ObservableUtil.appendParams((fingerPrint, uuid) -> {
            BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
            accountParams.setFingerPrint(fingerPrint);
            accountParams.setUuid(uuid);
            return mEPassportApi.sendSmsCodeV2(mSmsCode);
        }).compose(RxTransformer.handleResumeResult())
                .observeOn(mSchedulerProvider.ui())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof ServerException) {
                        mView.showProgress(false);
                        YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider.isNeedYoda((ServerException) throwable);
                        if (builder.isNeedYoda()) {
                            builder.fun2((requestCode, responseCode) -> {
                                mSmsCode.put("request_code", requestCode);
                                mSmsCode.put("response_code", responseCode);
                                // The resend reuses mSmsCode, which now also holds request_code
                                // and response_code. These keys then also go with later
                                // verifySmsCode and getListByMobile calls.
                                sendSmsCodeInternal(false);
                                return null;
                            });
                            YodaVerificationProvider.YodaMessage yodaMessage = builder.build();
                            try {
                                YodaVerificationProvider.of(mView.getFragmentActivity(), yodaMessage);
                            } catch (Exception e) {
                                return Observable.error(e);
                            }

                        }
                    }
                    return Observable.error(throwable);
                })
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(showLoading))
                .subscribe(
                        result -> {
                            mView.showProgress(false);
                            if (result != null && result.getData() != null) {
                                // Only result == 1 starts the SMS countdown. Any other value just
                                // hides the progress indicator.
                                if (result.getData().result ==
                                        1) {
                                    mView.countdownSmsCode();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );


        mSubscriptions.add(subscribe);
    }

    @Override
    public void verifySmsCode(String smsCode,String mobile,String intercode) {
        if (mSmsCode == null) {
            mSmsCode = new HashMap<>();
        }
        mSmsCode.put("mobile", mobile);
        mSmsCode.put("intercode", intercode);
        mSmsCode.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        // mobile, intercode and part_type are written again from the arguments, so a verify call
        // uses the number given here even if the code was sent to a different one.
        mSmsCode.put("sms_code", smsCode);

        Subscription subscribe = mEPassportApi.verifySmsCode(mSmsCode)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(
                        phoneResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (phoneResultBizApiResponse != null && phoneResultBizApiResponse.getData() != null) {
                                if (phoneResultBizApiResponse.getData().result == 1) {
                                    mView.showToast(R.string.biz_mobile_verify_success);
                                    // The account list is requested with the same mSmsCode map, so
                                    // the just-verified sms_code is sent along with it.
                                    getAccountsByMobile();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }

    @Override
    public void unSubscribe() {
        // clear() unsubscribes every held request but leaves the composite usable, so the
        // presenter can start new requests afterwards.
        mSubscriptions.clear();
    }

    private void resetPassword(String newpassword, String verifyEvent) {
        // A fresh map per call, so no keys from other requests leak into the reset request.
        HashMap<String, String> mNewPassword = new HashMap<>();
        mNewPassword.put("newpassword", newpassword);
        mNewPassword.put("login", mLogin);
        mNewPassword.put("part_key", mPartKey);
        mNewPassword.put("verify_event", verifyEvent);
        mNewPassword.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        Subscription subscribe = mEPassportApi.resetPassword(mNewPassword)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(
                        changePassWordResultBizApiResponse -> {
                            mView.showProgress(false);
                            if (changePassWordResultBizApiResponse != null && changePassWordResultBizApiResponse.getData() != null) {
                                if (changePassWordResultBizApiResponse.getData().result == 1) {
                                    mView.showFinishDialog();
                                }
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );

        mSubscriptions.add(subscribe);
    }
    private void getAccountsByMobile(){
        // Uses the phone-flow map as it stands after verifySmsCode, with mobile, intercode,
        // part_type, sms_code and verify_event.
        Subscription subscribe = mEPassportApi.getListByMobile(mSmsCode)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(
                        bizApiResponse -> {
                            mView.showProgress(false);
                            // Logs the returned data as JSON under a fixed tag before the null
                            // checks.
                            EpassportPrint.e("DevTag","list:"+new Gson().toJson(bizApiResponse.getData()));
                            // Only a non-null list moves the view on. An empty list still counts,
                            // so the next page may show no accounts.
                            if (bizApiResponse.getData() != null && bizApiResponse.getData().getList()!=null) {
                                mView.showNextPager();
                                mView.showToast(R.string.biz_fetch_account_list_success);
                                mView.showAccountList(bizApiResponse.getData());
                            }
                        },
                        throwable -> {
                            mView.showProgress(false);
                            // Like the other requests here, a failure hides the progress indicator
                            // and hands the error to BizErrorHelper to show it.
                            BizErrorHelper.handleThrowable(mView, throwable);
                        }
                );
        mSubscriptions.add(subscribe);
    }
}
