/*
 * Sends the sensitive-field changes to the server for the fragment and passes the outcome back
 * through the View interface. modify shows progress, subscribes on the io scheduler, applies
 * RxTransformer.handleResumeResult and delivers results on the main thread. Each subscription is
 * added to a CompositeSubscription, which destroy clears when the fragment is destroyed.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.meituan.epassport.network.RetrofitHelper;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SensetiveModifyPresenter implements SensetiveModifyConcat.Presenter {
    public static final String TAG = "SenseModify";
    private final SensetiveModifyConcat.View mView;
    private CompositeSubscription mSubscriptions;
    EPassportApi mEPassportApi;

    public SensetiveModifyPresenter(SensetiveModifyConcat.View view){
        mView = view;
        mSubscriptions = new CompositeSubscription();
        mEPassportApi = RetrofitHelper.getEpassportAPI();
    }

    @Override
    public void modify(HashMap<String, String> params) {
        mView.showProgress();
        Subscription subscription = mEPassportApi.modifySensetive(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> userBizApiResponse) {
                        // If the view is no longer alive, it returns before dissProgress, so no
                        // callback touches a detached fragment.
                        if(!mView.isAlive()){
                            EpassportPrint.e(TAG, "view has detached");
                            return;
                        }
                        mView.dissProgress();
                        // Only a result value of 1 counts as success; any other value reports a
                        // fixed failure message.
                        if(userBizApiResponse.getData().getResult() == 1){
                            mView.onSuccess();
                        }else {
                            mView.onFail("修改失败！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The try/catch keeps an exception thrown by a view callback inside this
                        // error handler from propagating further; it is only printed.
                        try {
                            mView.dissProgress();
                            String errMsg;
                            // ServerException supplies the server's error text; other throwables
                            // use getMessage, and an empty or null message falls back to "has
                            // err".
                            if (throwable instanceof ServerException) {
                                errMsg = ((ServerException) throwable).getErrorMsg();
                            } else {
                                errMsg = throwable.getMessage();
                            }
                            if(TextUtils.isEmpty(errMsg)){
                                errMsg = "has err";
                            }
                            mView.onFail(errMsg);
                            EpassportPrint.e(TAG, errMsg);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        // clear unsubscribes every pending request but leaves the composite usable, unlike
        // unsubscribe.
        mSubscriptions.clear();
    }
}
