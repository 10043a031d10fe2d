// Sign-in SDK's account-login contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;

/**
 * Login with account and password.
 */
public interface AccountLoginContract {

    interface View extends BaseView {

        /**
         * 0 logs in, 1 only verifies the account (forgot password).
         */
        int getBehaviorMark();

        void setBehaviorMark(int behaviorMark);

        /**
         * Whether "remember password" is ticked.
         */
        boolean isChecked();

        void saveAccountInfo(User userInfo);

        void savePwdInfo(AccountLoginInfo accountLoginInfo);

        void loginSuccess(User user);

        void loginFailure(Throwable throwable);

        void redirectToChangePwd(int behavior);

        void startSmsVerifyActivity(String userName, String password, String moblie, String partKey);

        void startSmsVerifyActivity(String userName, String password, String moblie, String partKey,
                                    String bg_source, String part_type);

        void uploadErrorEnvelope(ErrorEnvelope errorEnvelope);
    }

    interface Presenter {

        void doLoginWithAccount(AccountLoginInfo info);

        void unSubscribe();
    }
}
