package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;

/**
 * The screen a controller or presenter works for: it hosts the controller's views, shows the
 * loading state and receives the result of a request.
 *
 * @param <T> the result type
 */
public interface ViewControllerOwner<T> {

    void addControllerView(View view);

    FragmentActivity getActivity();

    void showLoading();

    void dismissLoading();

    void onPostSuccess(T data);

    void onPostFailure(EpassportException e);

    FragmentManager getOwnerFragmentManager();

    /**
     * The login mode of the owner, see ParamMeasureSpec.
     */
    int mode();
}
