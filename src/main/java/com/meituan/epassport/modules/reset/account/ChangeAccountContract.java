/*
 * Pairs a view that is told whether a login-name change succeeded or failed with a presenter that
 * starts the change and can drop its pending work.
 */
package com.meituan.epassport.modules.reset.account;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

/**
 * Change the login name of the signed-in account.
 */
public interface ChangeAccountContract {

    interface View extends BaseView {

        void changeSuccess();

        void changeFailed(BizApiResponse<IntResult> response);
    }

    interface Presenter {

        void changeAccount(String newLogin);

        void unSubscribe();
    }
}
