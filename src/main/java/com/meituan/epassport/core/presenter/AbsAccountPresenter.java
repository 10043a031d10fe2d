/*
 * Drives an account-and-password login and the follow-up steps the server can demand. execute has
 * the subclass prepare the request, then starts a PassportObservableLoader that subscribes to
 * getObservable and reports back through onSubscribe, onNext and onFailed. An SMS-verification or
 * Yoda error becomes a dialog or check and the stream ends quietly; when the user finishes, the
 * login runs again with the extra values merged into mAccountMap. Successful responses flagged as
 * weak password or sensitive data are held back behind a dialog whose listener then delivers the
 * user. Most owner calls first check isAlive, which turns false once onDestroy drops the owner.
 */
package com.meituan.epassport.core.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SMSVerificationFragment;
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
import com.meituan.epassport.core.error.YodaVerificationProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsAccountPresenter implements
    PassportObservableLoader.LoaderCallbacks<BizApiResponse<User>>,
    IExecutor<AccountLoginInfo>, ControllerPresenter {

    /**
     * Lets a retry through execute(Map) call initPassportData again with the same login info;
     * nothing in this class assigns it.
     */
    protected AccountLoginInfo mLoginInfo;
    /**
     * Request parameters passed to loginWithAccountV2 and read by the SMS dialog; retries merge
     * new keys in with putAll, so entries under other names stay.
     */
    protected Map<String, String> mAccountMap = new HashMap<>();

    @Inject
    EPassportApi mPassportApi;
    /**
     * Created on the first execute and reused for every later run, retries included.
     */
    private PassportObservableLoader<BizApiResponse<User>> mLoader;
    /**
     * Collects each subscription the loader returns so unSubscribe can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private SimpleDialogFragment.DialogListener<Map<String, String>> smsListener;
    private SimpleDialogFragment.DialogListener<User> weakListener;
    private SimpleDialogFragment.DialogListener<User> senseListener;
    /**
     * Built by isNeedYoda(ServerException) just before onErrorYodaVerification hands it to
     * YodaVerificationProvider.
     */
    private YodaVerificationProvider.YodaMessage mYodaMessage;

    private ViewControllerOwner<BizApiResponse<User>> owner;

    /**
     * The dialog listeners use the constructor's owner parameter, not the field, so they keep it
     * after onDestroy; their isAlive checks, direct or inside filterSensitiveWords, read the
     * field.
     */
    public AbsAccountPresenter(ViewControllerOwner<com.meituan.epassport.network.model.BizApiResponse<User>> owner) {
        this.owner = owner;
        // The SMS dialog's map is merged into the request and the login runs again.
        smsListener = dataBundle -> {
            if (isAlive()) {
                execute(dataBundle);
            }
        };
        // A user returned from the weak-password dialog still passes the sensitive-data check
        // before it reaches the owner.
        weakListener = (data) -> {
            BizApiResponse<User> bizApiResponse = new BizApiResponse<User>(data,
                    null);
            if (filterSensitiveWords(bizApiResponse)) {
                owner.onPostSuccess(bizApiResponse);
            }
        };
        senseListener = (data) -> {
            BizApiResponse<User> bizApiResponse = new BizApiResponse<User>(data,
                    null);
            if (isAlive()) {
                owner.onPostSuccess(bizApiResponse);
            }
        };

    }

    @Override
    public Observable<BizApiResponse<User>> getObservable() {
        // appendParams calls execLogin with the two strings it gathers. observeOn comes before the
        // handlers and filters, so their dialogs open on the main thread; the SMS handler runs
        // first, so any error it re-emits, including a failed dialog, reaches the Yoda handler.
        return ObservableUtil
            .appendParams(this::execLogin)
            .compose(RxTransformer.handleResumeResult())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(this::onErrorSMSVerification)
            .onErrorResumeNext(this::onErrorYodaVerification)
            .filter(this::filterWeakPassword)
            .filter(this::filterSensitiveWords);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(BizApiResponse<User> userBizApiResponse) {
        if (isAlive()) {
            owner.dismissLoading();
            owner.onPostSuccess(userBizApiResponse);
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        if (isAlive()) {
            owner.dismissLoading();
            EpassportException exceptionUserError = ExceptionHandler
                .showUserError(owner, throwable);
            owner.onPostFailure(exceptionUserError);
        }
    }

    @Override
    public void onSubscribe() {
        // A rerun started by the Yoda callback skips the loading view once and clears the flag, so
        // the next ordinary run shows it again.
        if (!callFromYoda) {
            owner.showLoading();
        } else {
            callFromYoda = false;
        }
    }

    protected abstract void initPassportData(@NonNull AccountLoginInfo info);

    protected abstract boolean isNeedWeakPassWord();

    protected abstract boolean isNeedYoda();

    @Override
    public void execute(AccountLoginInfo info) {
        // The subclass prepares the request from info before the loader is started.
        initPassportData(info);
        execute();
    }

    @Override
    public void execute() {
        if (mLoader == null) {
            mLoader = PassportObservableLoader.newInstance(this);
        }
        Subscription subscription = mLoader.start();
        // A null subscription is not added to the composite.
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void execute(Map<String, String> params) {
        // Null or empty params skip the re-init and merge, so the previous request is sent
        // unchanged; otherwise putAll runs after initPassportData, so the new values win over
        // anything the re-init sets.
        if (params != null && !params.isEmpty()) {
            initPassportData(mLoginInfo);
            mAccountMap.putAll(params);
        }
        execute();
    }

    @Override
    public void unSubscribe() {
        // clear unsubscribes the current subscriptions but leaves the composite usable for later
        // execute calls.
        mCompositeSubscription.clear();
        owner.dismissLoading();
    }

    @Override
    public void onDestroy() {
        // From here isAlive is false, so the guarded callbacks and filters no longer reach the
        // view.
        owner = null;
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(owner);
    }

    // set when the login is re-run after Yoda verification, so no loading is shown again
    private boolean callFromYoda;

    final Observable<BizApiResponse<User>> execLogin(String fingerPrint, String uuid) {
        // Fingerprint and uuid are written to the shared BizInitParams from
        // AccountGlobal.INSTANCE, not into mAccountMap, before the request is made.
        final BizInitParams params = AccountGlobal.INSTANCE.getAccountParams();
        params.setFingerPrint(fingerPrint);
        params.setUuid(uuid);
        return mPassportApi.loginWithAccountV2(mAccountMap);
    }

    final boolean filterWeakPassword(BizApiResponse<User> userBizApiResponse) {
        boolean isPassFiltered = true;
        // Subclasses returning false pass every response here, even when the owner is gone.
        if (!isNeedWeakPassWord()) {
            return isPassFiltered;
        }
        if (!isAlive()) {
            return false;
        }

        // Only a successful response whose user is flagged weak is held back.
        boolean isError = userBizApiResponse != null
            && userBizApiResponse.isSuccess()
            && userBizApiResponse.getData().isWeakPassword();

        if (isError) {
            isPassFiltered = true;
            StoreDelegate.saveUserInfo(owner.getActivity(), userBizApiResponse.getData());
            // If the dialog cannot be shown, the response passes as if the password were fine;
            // otherwise loading is hidden and the response is dropped until weakListener delivers
            // the user.
            try {
                callWeakPassword();
            } catch (EpassportException ignore) {
                return isPassFiltered;
            }
            owner.dismissLoading();
            isPassFiltered = false;
        }

        return isPassFiltered;
    }

    final Observable<BizApiResponse<User>> onErrorSMSVerification(Throwable throwable) {
        if (!isAlive()) {
            return Observable.error(throwable);
        }
        // For server code 2002 the SMS dialog opens with the entered credentials, and the stream
        // completes with no item and no error; the dialog's listener restarts the login.
        boolean isNeedSmsVerify = throwable instanceof ServerException
            && ((ServerException) throwable).code == 2002;
        if (isNeedSmsVerify) {
            try {
                callSMSVerificationDialog((ServerException) throwable);
            } catch (EpassportException e) {
                return Observable.error(e);
            }
            owner.dismissLoading();
            return Observable.empty();
        } else {
            return Observable.error(throwable);
        }
    }

    final Observable<BizApiResponse<User>> onErrorYodaVerification(Throwable throwable) {
        if (!isAlive()) {
            return Observable.error(throwable);
        }
        // isNeedYoda(ex) must run before YodaVerificationProvider.of, because it builds
        // mYodaMessage with the rerun callback.
        boolean isNeedYoda = throwable instanceof ServerException
            && isNeedYoda((ServerException) throwable);
        if (isNeedYoda) {
            try {
                YodaVerificationProvider.of(owner.getActivity(), mYodaMessage);
            } catch (Exception e) {
                // A failure to start verification replaces the original server error.
                return Observable.error(e);
            }
            owner.dismissLoading();
            return Observable.empty();
        } else {
            return Observable.error(throwable);
        }
    }

    private void callWeakPassword() throws EpassportException {
        DialogFragmentProvider
                .of(owner.getOwnerFragmentManager(), WeakPasswordFragment.class,
                        weakListener, null);
    }

    private void callSMSVerificationDialog(ServerException server) throws EpassportException {
        Bundle bundle = new Bundle();
        // The dialog gets values from mAccountMap under its own key names, e.g. part_key becomes
        // partKey, plus the masked mobile the server returned.
        bundle.putString("login", mAccountMap.get("login"));
        bundle.putString("password", mAccountMap.get("password"));
        bundle.putString("maskmobile", server.getMaskMobile());
        bundle.putString("partKey", mAccountMap.get("part_key"));
        bundle.putString("partType", mAccountMap.get("part_type"));
        bundle.putString("mBgSource",
                mAccountMap.get("dynamic_bg_source"));
        DialogFragmentProvider
                .of(owner.getOwnerFragmentManager(), SMSVerificationFragment.class,
                        smsListener, bundle);
    }

    private boolean isNeedYoda(ServerException ex) {
        boolean isNeed = false;
        // Both the subclass switch and the provider's reading of the exception must say yes before
        // a verification is set up.
        if (isNeedYoda()) {
            YodaVerificationProvider.YodaMessage.Builder builder = YodaVerificationProvider
                .isNeedYoda(ex);
            if (builder.isNeedYoda()) {
                // On completion, request_code and response_code are merged into the request and
                // the login reruns without a second loading view.
                builder.fun2(((requestCode, responseCode) -> {
                    callFromYoda = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("request_code", requestCode);
                    params.put("response_code", responseCode);
                    execute(params);
                    return null;
                }));
                mYodaMessage = builder.build();
                isNeed = true;
            }
        }
        return isNeed;
    }

    protected boolean filterSensitiveWords(BizApiResponse<User> userBizApiResponse) {
        boolean isPassFiltered = true;
        // Unlike filterWeakPassword, a gone owner drops the response here regardless of subclass
        // settings.
        if (!isAlive()) {
            return false;
        }
        if (userBizApiResponse == null ||
            userBizApiResponse.getData() == null) {
            return isPassFiltered;
        }
        User user = userBizApiResponse.getData();
        // Any one flag equal to 1 blocks the response, e.g. nameSensitive 1 with the other two 0
        // still opens the dialog.
        boolean sensitive = user.getContactSensitive() == 1
            || user.getLoginSensitive() == 1 || user.getNameSensitive() == 1;

        if (sensitive) {
            isPassFiltered = false;
            // The user is saved before the dialog, so it is stored even though this response is
            // dropped.
            StoreDelegate.saveUserInfo(owner.getActivity(), userBizApiResponse.getData());
            showChangeSensitiveDialog(user);
            owner.dismissLoading();
        }
        return isPassFiltered;
    }

    protected void showChangeSensitiveDialog(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        try {
            DialogFragmentProvider.of(owner.getOwnerFragmentManager(), SensetiveModifyFragment.class,
                    senseListener, bundle);
        } catch (EpassportException e) {
            // If the dialog cannot be shown, the failure is logged and the user is delivered as
            // if the dialog had returned it.
            e.printStackTrace();
            senseListener.onChanged(user);
        }
    }

}
