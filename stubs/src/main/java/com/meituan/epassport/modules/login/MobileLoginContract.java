// Sign-in SDK's mobile-login contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;

/**
 * Login with mobile number and SMS code.
 */
public interface MobileLoginContract {

    interface View extends BaseView {

        int getBehaviorMark();

        void setBehaviorMark(int behaviorMark);

        /**
         * The SMS code was sent; the resend count down starts.
         */
        void smsAlreadySend();

        /**
         * Seconds left before a new code may be asked for.
         */
        void countdown(int leftMills);

        void saveAccountInfo(User user);

        void loginSuccess(User user);

        void loginFailure(Throwable throwable);

        void redirectToChangePwd(int behavior);
    }

    interface Presenter {

        void doLoginWithMobile(MobileLoginInfo mobileLoginInfo);

        void sendRetrieveCode(RetrieveInfo retrieveInfo);

        void unSubscribe();
    }
}
