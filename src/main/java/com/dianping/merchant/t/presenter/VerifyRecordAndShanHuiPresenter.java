/*
 * Links the record fragment to the tab-list model. checkTitle shows a progress dialog and asks the
 * model for the tab list. On either outcome it dismisses the dialog and calls initTitleBar: with
 * the list on success, and with null on failure so the view falls back to its default title.
 */
package com.dianping.merchant.t.presenter;

import com.dianping.merchant.t.model.VerifyRecordAndShanHuiModel;
import com.dianping.merchant.t.view.VerifyRecordAndShanHuiContract;
import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.MvpCallBack;

public class VerifyRecordAndShanHuiPresenter implements VerifyRecordAndShanHuiContract.Presenter {

    VerifyRecordAndShanHuiContract.View view;

    VerifyRecordAndShanHuiModel model;

    /**
     * Each presenter owns its own model instance.
     */
    public VerifyRecordAndShanHuiPresenter(VerifyRecordAndShanHuiContract.View view) {
        this.view = view;
        this.model = new VerifyRecordAndShanHuiModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The only lifecycle call that does work; onStart and onStop are empty.
        model.onDestroy();
    }


    @Override
    public void checkTitle(String edper) {
        view.showProgressDialog("正在加载");
        model.checkTitle("https://api.merchant.example/mtuangou/transaction/mverifiedtabs.mp",edper, VerifiedTabListDo.DECODER, new MvpCallBack<VerifiedTabListDo>() {
            @Override
            public void onRequestFinish(VerifiedTabListDo verifiedTabListDoResponse) {
                view.dismissDialog();
                // The list may be null or empty, and initTitleBar treats both cases like a
                // failure.
                view.initTitleBar(verifiedTabListDoResponse.list);
            }

            @Override
            public void onRequestFailed(String msg) {
                view.dismissDialog();
                // Null makes the view build the hasHui fallback tabs or the single title.
                view.initTitleBar(null);
            }
        });
    }

}
