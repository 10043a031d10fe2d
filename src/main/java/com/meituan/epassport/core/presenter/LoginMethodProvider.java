/*
 * Puts each login step behind one invoke call. Account and Mobile build a login presenter from
 * LoginPresenterFactory and inject it through InjectManager with the application context. Message
 * builds an SMS-sending presenter without injection. invoke checks the main thread and forwards
 * the info to the presenter's execute. onPause and onDestroy pass through to the presenter's
 * unSubscribe and onDestroy.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public interface LoginMethodProvider<T> {
    void invoke(T info);

    /**
     * 账号密码登录
     */
    class Account implements LoginMethodProvider<AccountLoginInfo> {

        private
        AbsAccountPresenter accountPresenter;

        public Account(ViewControllerOwner<BizApiResponse<User>> owner) {
            accountPresenter = LoginPresenterFactory.produceAccountPresenter(owner);
            // Injection gets the application context taken from the owner's activity, not the
            // activity itself.
            InjectManager.getInstance(owner.getActivity().getApplicationContext()).inject(accountPresenter);
        }


        @Override
        public void invoke(AccountLoginInfo loginInfo) {
            // Utils.checkMainThread runs first. When Utils.checkEmptyString reports true for login
            // and password, the call returns before reaching the presenter, so the owner receives
            // no success or failure callback.
            Utils.checkMainThread();
            // check login
            if (Utils.checkEmptyString(loginInfo.getLogin(), loginInfo.getPassword()))
                return;

            accountPresenter.execute(loginInfo);
        }

        public void onPause() {
            accountPresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (accountPresenter != null) {
                accountPresenter.onDestroy();
            }
        }
    }

    class Mobile implements LoginMethodProvider<MobileLoginInfo> {
        private AbsMobilePresenter mobilePresenter;

        public Mobile(ViewControllerOwner<BizApiResponse<User>> owner) {
            mobilePresenter = LoginPresenterFactory.produceMobilePresenter(owner);
            InjectManager.getInstance(owner.getActivity().getApplicationContext()).inject(mobilePresenter);
        }


        @Override
        public void invoke(MobileLoginInfo retrieveCodeInfo) {
            // Same guard for mobile number and SMS code: a hit returns silently, with no owner
            // callback.
            Utils.checkMainThread();
            // check mobile and sms code
            if (Utils.checkEmptyString(retrieveCodeInfo.getMobile(), retrieveCodeInfo.getSmsCode()))
                return;

            mobilePresenter.execute(retrieveCodeInfo);
        }

        public void onPause() {
            mobilePresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (mobilePresenter != null) {
                mobilePresenter.onDestroy();
            }
        }
    }

    class Message implements LoginMethodProvider<RetrieveInfo> {

        private AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSMSPresenter;

        public Message(ViewControllerOwner<SendSmsResult> owner) {
            // Unlike Account and Mobile, this presenter is not passed to InjectManager.
            sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
        }

        @Override
        public void invoke(RetrieveInfo retrieveInfo) {
            Utils.checkMainThread();
            // No field check here; the presenter's initInfo receives the info exactly as given.
            sendSMSPresenter.execute(retrieveInfo);
        }

        public void onPause() {
            sendSMSPresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (sendSMSPresenter != null) {
                sendSMSPresenter.onDestroy();
            }
        }
    }

    void onDestroy();

    void onPause();
}
