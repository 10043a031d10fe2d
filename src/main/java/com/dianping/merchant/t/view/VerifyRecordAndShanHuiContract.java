/*
 * MVP contract: the presenter reacts to a stats type through checkTitle, and the view shows or
 * dismisses a progress dialog and builds its title bar from VerifiedTabDo tabs.
 */
package com.dianping.merchant.t.view;

import com.dianping.model.VerifiedTabDo;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;

public class VerifyRecordAndShanHuiContract {


    public interface Presenter extends IPresenter {
        void checkTitle(String statsType);
    }

    public interface View extends IView<IPresenter> {

        void showProgressDialog(String message);

        void dismissDialog();

        void initTitleBar(VerifiedTabDo[] verifiedTabDos);
    }
}
