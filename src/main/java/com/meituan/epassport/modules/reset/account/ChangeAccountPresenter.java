/*
 * Presenter that sends the account-rename request and reports the outcome to its view.
 * changeAccount puts the new login in a parameter map and builds the request through
 * ObservableUtil.appendParams. The supplied function stores the fingerprint and uuid it receives
 * in the global account params before calling the API. The call runs on the io scheduler, and
 * results are delivered on the ui scheduler. The progress indicator is shown on subscription and
 * hidden on every result or error. Every request's subscription goes into one composite, which
 * unSubscribe clears.
 */
package com.meituan.epassport.modules.reset.account;

import android.content.Context;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.plugins.datasource.DataSourcePlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class ChangeAccountPresenter implements ChangeAccountContract.Presenter {
    private ChangeAccountContract.View mView;

    /**
     * Filled by InjectManager when the two-argument constructor is used, or passed directly to the
     * three-argument one. It must be set before changeAccount runs.
     */
    @Inject
    EPassportApi mEPassportApi;
    private BaseSchedulerProvider mSchedulerProvider;
    /**
     * Collects every request subscription so that unSubscribe can cancel them all together.
     */
    private CompositeSubscription mSubscriptions;

    public ChangeAccountPresenter(ChangeAccountContract.View mView, BaseSchedulerProvider mSchedulerProvider) {
        this.mView = mView;
        this.mSchedulerProvider = mSchedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }

    public ChangeAccountPresenter(ChangeAccountContract.View mView, EPassportApi mEPassportApi, BaseSchedulerProvider mSchedulerProvider) {
        this.mView = mView;
        this.mEPassportApi = mEPassportApi;
        this.mSchedulerProvider = mSchedulerProvider;
        this.mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void changeAccount(final String newLogin) {
        final HashMap<String, String> mNewAccountMap = new HashMap<>();
        // The API receives the new login under the key "newlogin".
        mNewAccountMap.put("newlogin", newLogin);
        Subscription subscription = ObservableUtil.appendParams(
                new Func2<String, String, Observable<BizApiResponse<IntResult>>>() {
                    @Override
                    public Observable<BizApiResponse<IntResult>> call(String fingerprint, String uuid) {
                        // Writes the fingerprint and uuid into the shared global params object
                        // before the request is made.
                        BizInitParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                        accountParams.setFingerPrint(fingerprint);
                        accountParams.setUuid(uuid);
                        return mEPassportApi.changeAccount(mNewAccountMap);
                    }
                })
                .doOnNext(new Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> response) {
                        // With the database open, the account record is added first. The response
                        // goes on whatever addAccount returns, so the view always gets a result.
                        if(BizThemeManager.THEME.isDatabaseOpened()){
                            Context context = EPassportSDK.getInstance().getContext();
                            DataSourcePlugins.getInstance().addAccount(EPassportSDK.getInstance().getUser(context));
                        }
                    }
                })
                .observeOn(mSchedulerProvider.ui())
                .subscribeOn(mSchedulerProvider.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.showProgress(true);
                    }
                })
                .subscribe(new Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> response) {
                        mView.showProgress(false);
                        // A response that arrives but is not successful goes to changeFailed,
                        // which gets the whole response so the view can show its message.
                        if (response.isSuccess()) {
                            mView.changeSuccess();
                        } else {
                            mView.changeFailed(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Every error, whatever its cause, is shown as the same
                        // network-unavailable message.
                        mView.showProgress(false);
                        mView.showToast(R.string.network_unavailable_please_check);
                    }
                });
        // Each call adds one more subscription, so repeated taps can leave several requests
        // running at the same time.
        mSubscriptions.add(subscription);
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes every pending request but leaves the composite usable for later
        // calls.
        mSubscriptions.clear();
    }
}
