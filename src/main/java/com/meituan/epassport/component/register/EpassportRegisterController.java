/*
 * Sign-up controller without its own screen that lets a RegisterViewControllerOwner drive SMS
 * sending and account registration. The constructor runs onCreate, which builds the inner
 * SignUpView and a presenter bound to it, so the owner must already return an activity for
 * injection. Presenter results reach the owner through SignUpView: countdown start, loading state,
 * captcha dialog, success and failure. onPause unsubscribes the presenter and onDestroy drops the
 * owner, after which isAlive checks keep most view callbacks from touching it.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;

public class EpassportRegisterController extends BasicViewController {

    private RegisterViewControllerOwner<User> controllerOwner;
    private SignUpContract.View signUpView;
    private SignUpContract.Presenter signUpPresenter;

    public EpassportRegisterController(RegisterViewControllerOwner<User> owner) {
        this.controllerOwner = owner;
        // Running onCreate here makes the controller usable right after construction.
        onCreate();
    }

    @Override
    public void onCreate() {
        signUpView = new SignUpView();
        signUpPresenter = createPresenter();
    }

    @Override
    public void onPause() {
        // Stops the presenter's subscriptions when the owner pauses.
        signUpPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        // Releases the owner; most callbacks that use controllerOwner check isAlive first.
        controllerOwner = null;
    }

    public void sendSMS(String phoneNumber) {
        // Shortcut that uses country code "86"; registerAccount below does the same.
        sendSMS(phoneNumber, "86");
    }

    public void registerAccount(String phoneNumber, String sms, String password) {
        registerAccount("86", phoneNumber, sms, password);
    }

    public void sendSMS(String phoneNumber, String intercode) {
        // The presenter is called only when Utils.isEmpty reports false for the inputs; otherwise
        // the request is skipped without notice.
        if (!Utils.isEmpty(phoneNumber, intercode)) {
            signUpPresenter.sendSmsCode(phoneNumber, intercode);
        }
    }

    public void registerAccount(String intercode, String phoneNumber, String sms, String password) {
        if (!Utils.isEmpty(intercode, phoneNumber, sms, password)) {
            signUpPresenter.signUp(intercode, phoneNumber, sms, password);
        }
    }

    private SignUpContract.Presenter createPresenter() {
        SignUpContract.Presenter presenter = new SignUpPresenter(signUpView, SchedulerProvider.getInstance());
        // Needs controllerOwner to be non-null, which holds because this runs from the
        // constructor's onCreate.
        InjectManager.getInstance(controllerOwner.getActivity()).inject(presenter);
        return presenter;
    }

    private class SignUpView implements SignUpContract.View {

        private CaptchaDialogFragment mCaptchaFragment;

        @Override
        public void showCaptchaDialogFragment(int captchaKey, int captchaBusiness, String cid) {
            // No dialog is created once the owner is gone.
            if (!isAlive()) return;
            mCaptchaFragment = CaptchaDialogFragment.getInstance(captchaKey, captchaBusiness, cid);
            // commitAllowingStateLoss lets the dialog be added even after the owner's state is
            // saved, where commit would throw IllegalStateException.
            controllerOwner.getOwnerFragmentManager().beginTransaction().add(mCaptchaFragment,"captcha").commitAllowingStateLoss();
        }

        @Override
        public Observable<String> getCaptchaObservable() {
            // Before any captcha dialog has been shown this yields an empty Observable, which
            // completes without a value.
            return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
        }

        @Override
        public void countdownMsgCode() {
            controllerOwner.execCountDown();
        }

        @Override
        public void showNextPager() {
        }

        @Override
        public void signUpSuccess(User user) {
            if (isAlive()) {
                controllerOwner.onPostSuccess(user);
            }
        }

        @Override
        public void signUpFailure(Throwable throwable) {
            if (isAlive()) {
                // The owner receives the EpassportException returned by
                // ExceptionHandler.showUserError.
                EpassportException e = ExceptionHandler.showUserError(controllerOwner, throwable);
                controllerOwner.onPostFailure(e);
            }
        }

        @Override
        public void handleThrowable(Throwable throwable) {
            ExceptionHandler.showUserError(controllerOwner, throwable);
        }

        @Override
        public void showErrorDialog(String errorMsg, int errorCode) {
        }

        @Override
        public void showPhoneNoBindDialog() {
            // do nothing
        }

        @Override
        public void showToast(int msgRes) {
            if (isAlive()) {
                // Resolves the resource through the owner's activity and reuses the String
                // overload, which checks isAlive again.
                showToast(controllerOwner.getActivity().getString(msgRes));
            }
        }

        @Override
        public void showToast(String msg) {
            if (isAlive()) {
                // Uses the application object from V2SdkDelegate rather than the owner's activity.
                ToastUtil.show(V2SdkDelegate.application, msg);
            }
        }

        @Override
        public void showProgress(boolean show) {
            if (isAlive()) {
                if (show) {
                    controllerOwner.showLoading();
                } else {
                    controllerOwner.dismissLoading();
                }
            }
        }

        @Override
        public boolean isConnected() {
            return false;
        }
    }

    /**
     * Liveness is decided by Utils.isAlive on the current owner, which is null after onDestroy.
     */
    public boolean isAlive() {
        return Utils.isAlive(controllerOwner);
    }
}
