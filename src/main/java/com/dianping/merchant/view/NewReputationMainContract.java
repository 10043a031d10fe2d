/*
 * Pairs the presenter that fetches tab data with the view it calls back, where getTabInfoSuccess
 * carries a flag for cached data.
 */
package com.dianping.merchant.view;

import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.IPresenter;
import com.dianping.mvp.IView;

public class NewReputationMainContract {
    public interface Presenter extends IPresenter {
        void getTabInfo();
    }

    public interface View extends IView<IPresenter> {

        void getTabInfoSuccess(KoubeiTabList model ,boolean isCache);

        void dismissDialog();

        void showDialog(String str);

    }

}
