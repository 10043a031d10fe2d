// Sign-in SDK's forgot-account/password contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.password;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;

/**
 * Find the account or reset the password by account or by mobile number.
 */
public interface FindPasswordContract {

    interface View extends BaseView {

        void showNextPager();

        void showAccountList(AccInfo accInfo);

        FragmentActivity getFragmentActivity();

        void getMaskPhoneSuccess(PhoneInfo phoneInfo);

        void countdownSmsPassword();

        void countdownSmsCode();

        void showFinishDialog();
    }

    interface Presenter {

        void setLogin(String login);

        void setPartKey(String partKey);

        void requestMaskMobile(String partKey, String account);

        void sendSmsPassword(boolean isAutoSendSms);

        void sendSmsAccount(String partKey, String account);

        void verifySmsPassword(String verifyCode);

        void resetPasswordForAcc(String newpassword);

        void resetPasswordForPhone(String newpassword);

        void sendSmsCode(String mobile, String intercode);

        void verifySmsCode(String smsCode, String mobile, String intercode);

        void unSubscribe();
    }
}
