// Sign-in SDK's change-phone presenter (outside code, written from its view and EPassportApi): SMS check of the old number, then /bizapi/bindmobile for the new one.
package com.meituan.epassport.modules.bindphone.presenter;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.modules.bindphone.RebindPhoneContract;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func0;
import rx.subscriptions.CompositeSubscription;

/**
 * The old number is checked through the logged-in account's SMS calls; the new one gets an SMS
 * code and is then bound. A new number bound to another account (1018) is bound only after the
 * user confirms, with confirm=1.
 */
public class RebindPhonePresenter implements RebindPhoneContract.Presenter {

    private static final int CODE_MOBILE_BOUND = 1018;

    @Inject
    EPassportApi mEPassportApi;

    private final RebindPhoneContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public RebindPhonePresenter(RebindPhoneContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
    }

    @Override
    public void sendSmsCode(String mobile, String intercode, final boolean isNew) {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("intercode", intercode);
        map.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
        Func0<Observable<BizApiResponse<PhoneResult>>> request = isNew
                ? () -> mEPassportApi.sendSmsCode(map)
                : () -> mEPassportApi.sendLoggedInAccountSmsCode(map);
        mSubscriptions.add(withParams(request)
                .compose(RxTransformer.<PhoneResult>handleResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(result -> {
                    mView.showProgress(false);
                    if (result != null && result.result == 1) {
                        if (isNew) {
                            mView.newSmsAlreadySend();
                        } else {
                            mView.oldSmsAlreadySend();
                        }
                        ObservableUtil.rxCountDown(mSchedulerProvider, new ObservableUtil.CountDownListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onBeating(Integer mills) {
                                if (isNew) {
                                    mView.newCountDown(mills);
                                } else {
                                    mView.oldCountDown(mills);
                                }
                            }
                        });
                    }
                }, throwable -> {
                    mView.showProgress(false);
                    BizErrorHelper.handleThrowable(mView, throwable);
                }));
    }

    @Override
    public void verifySmsCode(String smsCode, final String mobile, String intercode, boolean isNew) {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("intercode", intercode);
        map.put("sms_code", smsCode);
        if (isNew) {
            bind(map, mobile);
            return;
        }
        mSubscriptions.add(withParams(() -> mEPassportApi.verifyLoggedInAccountSmsCode(map))
                .compose(RxTransformer.<PhoneResult>handleResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(result -> {
                    mView.showProgress(false);
                    if (result != null && result.result == 1) {
                        mView.verifyOldSmsSuccess();
                    }
                }, throwable -> {
                    mView.showProgress(false);
                    BizErrorHelper.handleThrowable(mView, throwable);
                }));
    }

    private void bind(final Map<String, String> map, final String mobile) {
        mSubscriptions.add(withParams(() -> mEPassportApi.bindMobile(map))
                .compose(RxTransformer.<PhoneResult>handleResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(result -> {
                    mView.showProgress(false);
                    mView.verifyNewSmsSuccess(mobile);
                }, throwable -> {
                    mView.showProgress(false);
                    if (throwable instanceof ServerException
                            && ((ServerException) throwable).code == CODE_MOBILE_BOUND) {
                        mView.showBindDialogFragment(((ServerException) throwable).getErrorMsg());
                        mSubscriptions.add(mView.publishBindObservable().first().subscribe(v -> {
                            map.put("confirm", "1");
                            bind(map, mobile);
                        }, ignore -> {
                        }));
                    } else {
                        mView.verifyNewSmsFailure(throwable);
                    }
                }));
    }

    private <T> Observable<BizApiResponse<T>> withParams(Func0<Observable<BizApiResponse<T>>> request) {
        return ObservableUtil.appendParams((fingerPrint, uuid) -> {
            BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
            params.setFingerPrint(fingerPrint);
            params.setUuid(uuid);
            return request.call();
        });
    }

    @Override
    public void unSubscribe() {
        mSubscriptions.clear();
    }
}
