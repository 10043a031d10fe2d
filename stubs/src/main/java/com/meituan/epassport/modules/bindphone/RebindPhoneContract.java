// Sign-in SDK's change-phone contract (outside code, written from its presenter and view).
package com.meituan.epassport.modules.bindphone;

import com.meituan.epassport.base.BaseView;

import rx.Observable;

/**
 * Change the bound mobile number: check the old number by SMS, then bind the new one.
 */
public interface RebindPhoneContract {

    interface View extends BaseView {

        void oldSmsAlreadySend();

        void oldCountDown(Integer leftMills);

        void newSmsAlreadySend();

        void newCountDown(Integer leftMills);

        Observable<Void> publishBindObservable();

        void showBindDialogFragment(String message);

        void verifyOldSmsSuccess();

        void verifyNewSmsSuccess(String phoneNumber);

        void verifyNewSmsFailure(Throwable throwable);
    }

    interface Presenter {

        /**
         * isNew false sends the code to the bound (old) number, true to the new one.
         */
        void sendSmsCode(String mobile, String intercode, boolean isNew);

        void verifySmsCode(String smsCode, String mobile, String intercode, boolean isNew);

        void unSubscribe();
    }
}
