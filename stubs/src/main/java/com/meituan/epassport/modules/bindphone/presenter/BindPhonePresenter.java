// Sign-in SDK's bind-phone presenter (outside code, written from its view and EPassportApi): SMS to the new number, then /bizapi/bindmobile.
package com.meituan.epassport.modules.bindphone.presenter;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.modules.bindphone.BindPhoneContract;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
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
import rx.subscriptions.CompositeSubscription;

/**
 * Sends the SMS code to the number to bind, then binds it. When the number is bound to another
 * account (1018) the user is asked first and the bind is sent again with confirm=1.
 */
public class BindPhonePresenter implements BindPhoneContract.Presenter {

    private static final int CODE_MOBILE_BOUND = 1018;

    @Inject
    EPassportApi mEPassportApi;

    private final BindPhoneContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public BindPhonePresenter(BindPhoneContract.View view, BaseSchedulerProvider schedulerProvider) {
        this.mView = view;
        this.mSchedulerProvider = schedulerProvider;
    }

    @Override
    public void sendRetrieveCode(RetrieveInfo retrieveInfo) {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", retrieveInfo.getMobile());
        map.put("intercode", String.valueOf(retrieveInfo.getIntercode()));
        map.put("part_type", String.valueOf(retrieveInfo.getPartType()));
        mView.setBtnEnabled(false);
        mSubscriptions.add(withParams(() -> mEPassportApi.sendSmsCode(map))
                .compose(RxTransformer.<PhoneResult>handleResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(result -> {
                    mView.showProgress(false);
                    if (result != null && result.result == 1) {
                        mView.smsAlreadySend();
                        ObservableUtil.rxCountDown(mSchedulerProvider, new ObservableUtil.CountDownListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onBeating(Integer mills) {
                                mView.countdown(mills);
                            }
                        });
                    } else {
                        mView.setBtnEnabled(true);
                    }
                }, throwable -> {
                    mView.showProgress(false);
                    mView.setBtnEnabled(true);
                    BizErrorHelper.handleThrowable(mView, throwable);
                }));
    }

    @Override
    public void verifySms(MobileLoginInfo mobileLoginInfo) {
        final Map<String, String> map = new HashMap<>();
        final String mobile = String.valueOf(mobileLoginInfo.getMobile());
        map.put("mobile", mobile);
        map.put("intercode", String.valueOf(mobileLoginInfo.getInterCode()));
        map.put("sms_code", String.valueOf(mobileLoginInfo.getSmsCode()));
        bind(map, mobile);
    }

    private void bind(final Map<String, String> map, final String mobile) {
        mSubscriptions.add(withParams(() -> mEPassportApi.bindMobile(map))
                .compose(RxTransformer.<PhoneResult>handleResult())
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .doOnSubscribe(() -> mView.showProgress(true))
                .subscribe(result -> {
                    mView.showProgress(false);
                    mView.bindSuccess(mobile);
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
                        mView.bindFailure(throwable);
                    }
                }));
    }

    private <T> Observable<BizApiResponse<T>> withParams(rx.functions.Func0<Observable<BizApiResponse<T>>> request) {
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
