// Sign-in SDK's bind-phone contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.bindphone;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;

import rx.Observable;

/**
 * Bind a mobile number to the signed-in account.
 */
public interface BindPhoneContract {

    interface View extends BaseView {

        void smsAlreadySend();

        void setBtnEnabled(boolean enabled);

        void countdown(Integer leftMills);

        void bindSuccess(String phoneNumber);

        void bindFailure(Throwable throwable);

        /**
         * Emits when the user confirms, in the dialog, to bind a number bound elsewhere.
         */
        Observable<Void> publishBindObservable();

        void showBindDialogFragment(String message);
    }

    interface Presenter {

        void sendRetrieveCode(RetrieveInfo retrieveInfo);

        void verifySms(MobileLoginInfo mobileLoginInfo);

        void unSubscribe();
    }
}
