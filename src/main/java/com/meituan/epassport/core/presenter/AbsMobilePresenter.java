/*
 * Drives a mobile-number login: a lazily created PassportObservableLoader subscribes to
 * getObservable, which puts the fingerprint and uuid on the account params, asks the subclass for
 * the request, then moves to the main thread and passes the response through a weak-password
 * filter and then a sensitive-word filter. Either filter can stop the response, open a dialog and
 * leave the outcome to a dialog listener, which later calls owner.onPostSuccess itself. Responses
 * that pass both filters reach onNext, and errors reach onFailed. Subclasses supply initLoginInfo,
 * isNeedWeakPassWord and generateRequest. onDestroy drops the owner, and isAlive guards the result
 * callbacks against that.
 */
package com.meituan.epassport.core.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragment;
import com.meituan.epassport.component.WeakPasswordFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;
import com.meituan.epassport.core.IExecutor;
import com.meituan.epassport.core.PassportObservableLoader;
import com.meituan.epassport.core.basis.ControllerPresenter;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.error.DialogFragmentProvider;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsMobilePresenter implements PassportObservableLoader.LoaderCallbacks<BizApiResponse<User>>,
        ControllerPresenter, IExecutor<MobileLoginInfo> {

    /**
     * Extra request parameters filled by execute(Map) with putAll, so entries persist across calls
     * and a later value for the same key replaces the earlier one.
     */
    protected Map<String, String> mobileMap = new HashMap<>();
    /**
     * Set through the subclass's initLoginInfo; execute(Map) passes whatever value it currently
     * holds back into initLoginInfo.
     */
    protected MobileLoginInfo loginInfo;
    private ViewControllerOwner<BizApiResponse<User>> owner;
    private PassportObservableLoader<BizApiResponse<User>> mLoader;
    /**
     * Collects every loader subscription so unSubscribe can cancel requests still in flight.
     */
    private CompositeSubscription mCompositeSubscription;

    private SimpleDialogFragment.DialogListener<User> weakListener;
    private SimpleDialogFragment.DialogListener<User> senseListener;

    public AbsMobilePresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        this.owner = owner;
        mCompositeSubscription = new CompositeSubscription();
        // Runs when the weak-password dialog reports the user. The user is wrapped in a new
        // response with null as the second argument and must still pass the sensitive-word check,
        // which may open its own dialog instead of posting success.
        weakListener = data -> {
            BizApiResponse<User> response = new BizApiResponse<>(data, null);
            if (filterSensitiveWords(response)) {
                owner.onPostSuccess(response);
            }
        };
        // 客户端风险提示成功回调
        senseListener = data -> {
            // Last step after the sensitive-word dialog or its fallback: there is no further
            // filtering, and success is posted only while the owner is alive.
            BizApiResponse<User> response = new BizApiResponse<>(data, null);
            if (isAlive()) {
                owner.onPostSuccess(response);
            }
        };
    }

    @Override
    public void unSubscribe() {
        owner.dismissLoading();
        // clear() cancels the current subscriptions but, unlike unsubscribe(), leaves the
        // composite usable, so a later execute can add new ones.
        mCompositeSubscription.clear();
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
    public Observable<BizApiResponse<User>> getObservable() {
        // Both filters run after observeOn because they open dialogs and touch the owner on the
        // main thread. If either filter returns false, the response is dropped: onNext never runs
        // and the dialog listener takes over.
        return ObservableUtil.appendParams(this::execLogin)
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::filterWeakPassword)
                .filter(this::filterSensitiveWords);
    }

    /**
     * 发起请求
     *
     * @param fingerPrint 指纹
     * @param uuid        设备id
     */
    final Observable<BizApiResponse<User>> execLogin(String fingerPrint, String uuid) {
        // The device values are set on the params from AccountGlobal before the subclass builds
        // its request.
        BizInitParams bizParams = AccountGlobal.INSTANCE.getAccountParams();
        bizParams.setFingerPrint(fingerPrint);
        bizParams.setUuid(uuid);
        return generateRequest();
    }


    @Override
    public void execute() {
        // The loader is created once and reused by every later execute.
        if (mLoader == null) {
            mLoader = PassportObservableLoader.newInstance(this);
        }
        Subscription subscription = mLoader.start();
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }


    /* 弱密码流程 */
    private void callChangeDialog() throws EpassportException {
        DialogFragmentProvider.of(owner.getOwnerFragmentManager(), WeakPasswordFragment.class, weakListener, null);
    }

    /**
     * true lets the response continue to the sensitive-word filter and false drops it. With the
     * check turned off by the subclass, every response passes. Once the owner is gone, every
     * response is dropped.
     */
    final boolean filterWeakPassword(BizApiResponse<User> userResponse) {
        if (!isNeedWeakPassWord()) {
            return true;
        }

        if (!isAlive()) {
            return false;
        }

        // 是否弱密码
        boolean isWeakPassword = userResponse != null
                && userResponse.isSuccess()
                && userResponse.getData().isWeakPassword();

        if (isWeakPassword) {
            // 存储信息
            StoreDelegate.saveUserInfo(owner.getActivity(), userResponse.getData());
            try {
                // 显示修改密码弹窗
                callChangeDialog();
                // 关闭loading框
                owner.dismissLoading();
                return false;
            } catch (EpassportException e) {
                // If the dialog cannot be shown, the response goes on to the sensitive-word filter
                // as if the password were not weak.
                return true;
            }
        }
        return true;
    }


    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(BizApiResponse<User> data) {
        if (!isAlive()) {
            return;
        }
        owner.dismissLoading();
        owner.onPostSuccess(data);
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
        owner.showLoading();
    }

    @Override
    public void execute(MobileLoginInfo info) {
        // initLoginInfo runs before the loader starts, so generateRequest can use what it set.
        initLoginInfo(info);
        execute();
    }


    @Override
    public void execute(Map<String, String> map) {
        // A non-empty map re-runs initLoginInfo with the stored loginInfo and merges the entries
        // into mobileMap. A null or empty map just repeats the request with the current state.
        if (map != null && !map.isEmpty()) {
            initLoginInfo(loginInfo);
            this.mobileMap.putAll(map);
        }
        execute();
    }

    /**
     * 初始化登录信息
     *
     * @see MobileLoginInfo
     */
    protected abstract void initLoginInfo(@NonNull MobileLoginInfo info);

    /**
     * 是否需要处理弱密码逻辑
     */
    protected abstract boolean isNeedWeakPassWord();

    protected abstract Observable<BizApiResponse<User>> generateRequest();


    /**
     * 检测客户端敏感词,如果有敏感，会展示对应弹窗。
     */
    protected boolean filterSensitiveWords(BizApiResponse<User> userResponse) {
        if (!isAlive()) {
            return false;
        }
        // A response counts as sensitive when any of the contact, login or name flags equals 1. A
        // null response or null user passes. Example: flags 0, 1, 0 save the user, open the dialog
        // and drop the response.
        if (userResponse != null) {
            User user = userResponse.getData();
            if (user != null) {
                boolean responseSensitive = user.getContactSensitive() == 1
                        || user.getLoginSensitive() == 1
                        || user.getNameSensitive() == 1;

                if (responseSensitive) {
                    // 存在敏感词，先存储用户信息，再展示敏感词修改弹窗
                    StoreDelegate.saveUserInfo(owner.getActivity(), userResponse.getData());

                    showChangeSensitiveDialog(user);

                    owner.dismissLoading();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 展示修改敏感词弹窗
     */
    protected void showChangeSensitiveDialog(User user) {
        Bundle params = new Bundle();
        params.putSerializable("user", user);
        // If the dialog cannot be created, the error is printed and senseListener is called
        // directly, so the login still completes with the same user.
        try {
            DialogFragmentProvider.of(owner.getOwnerFragmentManager(), SensetiveModifyFragment.class, senseListener, params);
        } catch (EpassportException e) {
            e.printStackTrace();
            senseListener.onChanged(user);
        }
    }
}
