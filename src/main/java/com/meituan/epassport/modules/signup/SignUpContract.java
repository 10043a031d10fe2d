package com.meituan.epassport.modules.signup;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;

/**
 * Register with mobile number and SMS code, or with account and password.
 */
public interface SignUpContract {

    interface View extends BaseView {

        /**
         * The SMS code was sent; the resend count down starts.
         */
        void countdownMsgCode();

        /**
         * The SMS code was accepted; the form goes on to the next step.
         */
        void showNextPager();

        void signUpSuccess(User user);

        void signUpFailure(Throwable throwable);

        void handleThrowable(Throwable throwable);
    }

    interface Presenter {

        void sendSmsCode(String mobile, String intercode);

        void verifySmsCode(String smsCode, String mobile, String intercode);

        void signUp(String login, String password);

        void signUp(String intercode, String mobile, String smscode, String password);

        void mobilesignUp(String mobile, String intercode, String smscode);

        void unSubscribe();
    }
}
