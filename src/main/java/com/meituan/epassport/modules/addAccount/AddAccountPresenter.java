/*
 * Runs the add-account flow behind the login form. doLoginWithAccount copies the form into
 * mAccountLoginMap and starts a PassportObservableLoader, which calls back into getObservable,
 * onSubscribe, onNext and onFailed. The pipeline sends the login, retries after a captcha, and
 * passes SMS-verification errors to the view. The returned user is stored through
 * DataSourcePlugins, and only users that were stored reach onNext. Subscriptions are collected so
 * unSubscribe can cancel them.
 */
package com.meituan.epassport.modules.addAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.PassportObservableLoader;
import com.meituan.epassport.modules.CaptchaUtils;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ServerException;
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddAccountPresenter
        implements AccountLoginContract.Presenter,
        PassportObservableLoader.LoaderCallbacks<BizApiResponse<User>> {

    /**
     * Not set by the constructor but by AddAccountPresenter_MembersInjector, so injection has to
     * happen before getObservable sends a request.
     */
    @Inject
    EPassportApi mEPassportApi;
    /**
     * Parameters for the current attempt; initLoginAccount rebuilds them and the captcha retry
     * adds captcha fields.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    private AccountLoginContract.View mView;

    private Context mContext;

    private CompositeSubscription mSubscriptions;

    public AddAccountPresenter(AccountLoginContract.View loginView, Context context) {
        this.mView = loginView;
        this.mContext = context;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void doLoginWithAccount(AccountLoginInfo accountLoginInfo) {
        initLoginAccount(accountLoginInfo);
        // start can return null; only a non-null subscription is tracked for unSubscribe.
        Subscription subscription = PassportObservableLoader.newInstance(this).start();
        if (subscription != null) {
            mSubscriptions.add(subscription);
        }
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes everything tracked but leaves the composite usable for the next
        // attempt.
        mSubscriptions.clear();
    }

    private void initLoginAccount(AccountLoginInfo accountLoginInfo) {
        // Clearing first drops captcha fields left by an earlier attempt's retry.
        mAccountLoginMap.clear();
        mAccountLoginMap.put("login", accountLoginInfo.getLogin().toString());
        mAccountLoginMap.put("password", accountLoginInfo.getPassword().toString());
        // Non-string values become strings by concatenation, e.g. a part type of 3 becomes "3".
        mAccountLoginMap.put("part_type", accountLoginInfo.getPartType() + "");
        mAccountLoginMap.put("part_key", accountLoginInfo.getPartKey() + "");
        mAccountLoginMap.put("remember_password", accountLoginInfo.getRememberPwd() + "");
    }

    /**
     * Called by ObservableUtil.appendParams with the fingerprint and uuid; these are stored on the
     * shared BizInitParams rather than in the request map.
     */
    final Observable<BizApiResponse<User>> loginWithAccount(String encryptedFingerprint, String uuid) {
        BizInitParams bizInitParams = AccountGlobal.INSTANCE.getAccountParams();
        bizInitParams.setFingerPrint(encryptedFingerprint);
        bizInitParams.setUuid(uuid);
        return mEPassportApi.loginWithAccount(mAccountLoginMap);
    }

    /**
     * Only a ServerException with code 2002 is consumed: the view opens SMS verification with the
     * stored login fields and the masked mobile, and an empty observable ends the stream with no
     * response. Any other error is passed on unchanged.
     */
    final Observable<BizApiResponse<User>> onErrorSmsVerify(Throwable throwable) {
        if (throwable instanceof ServerException) {
            final ServerException serverException = (ServerException) throwable;
            // 2002: the account requires SMS verification on its bound phone
            if (serverException.code == 2002) {
                mView.showProgress(false);
                mView.startSmsVerifyActivity(
                        mAccountLoginMap.get("login"),
                        mAccountLoginMap.get("password"),
                        serverException.getMaskMobile(),
                        mAccountLoginMap.get("part_key"),
                        "" + AccountGlobal.INSTANCE.getOriginalBgSource(),
                        mAccountLoginMap.get("part_type"));
                return Observable.empty();
            }
        } else {
            return Observable.error(throwable);
        }
        return Observable.error(throwable);
    }

    @Override
    public Observable getObservable() {
        // The switch to the main thread before each onErrorResumeNext keeps the captcha and SMS
        // handlers, which touch the view, on the UI thread. The captcha step runs first, so an
        // error it does not resolve can still reach the SMS check.
        return ObservableUtil.appendParams(this::loginWithAccount)
            .compose(RxTransformer.handleResumeResult())
            .observeOn(AndroidSchedulers.mainThread())
            // 滑动验证继续
            .onErrorResumeNext(throwable -> CaptchaUtils.CaptchaAccountLoginConfirm(mView, throwable, mAccountLoginMap, mEPassportApi))
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(this::onErrorSmsVerify)
            .observeOn(Schedulers.io())
            .filter(response -> {
                User user = response.getData();
                // Storing runs on io after the switch above; a failed store posts a toast to the
                // main looper and returns false, so the response is dropped and onNext never sees
                // it.
                boolean succeded = DataSourcePlugins.getInstance().addAccount(user);
                if (!succeded) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ToastUtil.show(mContext,"账号添加失败，请稍后再试.");
                    });
                }
                return succeded;
            })
            .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(BizApiResponse<User> response) {
        mView.showProgress(false);
        User user = response.getData();

        // The context is cast to FragmentActivity for the hook, so this presenter needs a
        // FragmentActivity context.
        EpassportPlugins.getInstance().getEpassportAccountaddHook().onSuccess((FragmentActivity) mContext, user);

    }

    @Override
    public void onFailed(Throwable throwable) {
        mView.showProgress(false);

        // The view shows the error through BizErrorHelper before the hook is told of the failure.
        BizErrorHelper.handleThrowable(mView, throwable);

        EpassportPlugins.getInstance().getEpassportAccountaddHook().onFailure((FragmentActivity) mContext, throwable);
    }

    @Override
    public void onSubscribe() {
        // Progress shown here is hidden again in onNext, in onFailed, in the SMS branch, or by
        // CaptchaUtils.
        mView.showProgress(true);
    }
}
