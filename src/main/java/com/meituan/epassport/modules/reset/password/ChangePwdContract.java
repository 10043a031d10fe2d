package com.meituan.epassport.modules.reset.password;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

/**
 * Change the password of the signed-in account, also forced after a weak-password login.
 */
public interface ChangePwdContract {

    interface View extends BaseView {

        void changeSuccess();

        void changeFailed(BizApiResponse<IntResult> response);
    }

    interface Presenter {

        void changePassword(String originPwd, String newPwd);

        void unSubscribe();
    }
}
