/*
 * Adapts an SMS-sending controller to its parent owner. The activity, the fragment manager, the
 * mode and the loading calls all go to the parent. Send results and lifecycle events drive the
 * controller created in the constructor. A successful send starts the controller's ticker, and
 * failures are ignored.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class SendSMSLoginOwner implements LifeCycleViewControllerOwner {

    protected ViewControllerOwner<?> parent;

    protected AbsSMSController controller;

    public SendSMSLoginOwner(ViewControllerOwner<?> owner, View view) {
        this.parent = owner;
        // The controller is built with this object as its owner, so its callbacks come back here
        // and are passed on to parent.
        this.controller = SendSMSController.of(this, view);
    }

    @Override
    public void addControllerView(View view) {
        // DO nothing  需要控制view层
    }

    @Override
    public FragmentActivity getActivity() {
        return parent.getActivity();
    }

    @Override
    public void showLoading() {
        parent.showLoading();
    }

    @Override
    public void dismissLoading() {
        parent.dismissLoading();
    }

    @Override
    public void onPostSuccess(SendSmsResult data) {
        // The ticker starts only for a non-null result whose getResult() is 1; any other value
        // leaves it stopped.
        if (data != null && data.getResult() == 1) {
            controller.startTicker();
        }
    }

    @Override
    public void onPause() {
        controller.onPause();
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // parent is cleared before the controller is destroyed, so the delegating methods must not
        // be called after onDestroy.
        this.parent = null;
        controller.onDestroy();
    }

    @Override
    public void onPostFailure(EpassportException ex) {
        // nothing temp
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return parent.getOwnerFragmentManager();
    }

    @Override
    public int mode() {
        return parent.mode();
    }

    public AbsSMSController getController() {
        return controller;
    }

}
