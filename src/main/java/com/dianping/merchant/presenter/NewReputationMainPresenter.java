/*
 * Connects the reputation main view to its model. getTabInfo shows a loading dialog and asks the
 * model for tabs. On every outcome it dismisses the dialog and passes the view a non-null tab list
 * together with a flag saying whether the default list was used.
 */
package com.dianping.merchant.presenter;

import com.dianping.merchant.model.NewReputationMainModel;
import com.dianping.merchant.view.NewReputationMainContract;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.MvpCallBack;

/**
 * @fun: 口碑主页presenter
 */

public class NewReputationMainPresenter implements NewReputationMainContract.Presenter {

    NewReputationMainContract.View view;
    NewReputationMainModel model;

    public NewReputationMainPresenter(NewReputationMainContract.View view) {
        this.view = view;
        this.model = new NewReputationMainModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The presenter builds and owns the model, so it passes destruction on to the model, which
        // holds the requests added in getTabInfo.
        model.onDestroy();
    }

    @Override
    public void getTabInfo() {
        view.showDialog("加载中...");
        model.getTabInfo(new MvpCallBack<KoubeiTabList>() {
            @Override
            public void onRequestFinish(KoubeiTabList model) {
                view.dismissDialog();
                // The callback parameter named model hides the field, so the presenter's model is
                // reached through NewReputationMainPresenter.this.model. The default list is used,
                // and the flag set to true, when the response or its list is null.
                view.getTabInfoSuccess(model != null && model.list != null ? model : NewReputationMainPresenter.this.model.getDefaultTabInfo(), model == null || model.list == null);
            }

            @Override
            public void onRequestFailed(String msg) {
                view.dismissDialog();
                // On a failed request the view still gets the default tabs, with the fallback flag
                // set to true.
                view.getTabInfoSuccess(NewReputationMainPresenter.this.model.getDefaultTabInfo(), true);
            }
        });
    }
}
