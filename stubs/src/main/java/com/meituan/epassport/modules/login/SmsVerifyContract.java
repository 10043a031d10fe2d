// Sign-in SDK's SMS second-factor contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;

/**
 * The SMS check an account login asks for (error 2002).
 */
public interface SmsVerifyContract {

    interface View extends BaseView {

        int getBehavior();

        void smsAlreadySend();

        void countdown(int leftMills);

        void loginSuccess(User user);

        void loginFailed(Throwable throwable);
    }

    interface Presenter {

        void sendSmsPassword(String login, String partKey);

        void sendSmsPassword(String login, String partKey, String partype, String bgSource);

        void verifyAndLogin(String login, String password, String smsCode, String partKey);

        void verifyAndLogin(String login, String password, String smsCode, String partKey, String partype,
                            String bgSource);

        void unSubscribe();
    }
}
