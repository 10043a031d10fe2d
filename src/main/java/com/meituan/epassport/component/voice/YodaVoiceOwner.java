/*
 * Sits between the voice dialog and its SendYodaVoiceController. Mode, activity, loading and
 * fragment-manager calls are passed up to the parent owner. When a voice-code send succeeds, the
 * owner tells the controller to start the countdown. Failures and added views are ignored.
 */
package com.meituan.epassport.component.voice;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.AbsSMSController;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class YodaVoiceOwner implements LifeCycleViewControllerOwner {
    protected AbsSMSController controller;
    /**
     * Set to null in onDestroy, so any delegating method called after that throws a
     * NullPointerException.
     */
    protected ViewControllerOwner<?> parent;

    public YodaVoiceOwner(ViewControllerOwner<?> parent, View parentView) {
        this.parent = parent;
        // The controller is built with this owner, so its send results come back to onPostSuccess.
        controller = new SendYodaVoiceController(this, parentView);
    }

    @Override
    public int mode() {
        return parent.mode();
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
    public void onPostSuccess(SendSmsResult result) {
        // Only a result whose getResult() is 1 starts the ticker. A null result or any other value
        // leaves the button as it is.
        if (result != null && result.getResult() == 1) {
            controller.startTicker();
        }
    }

    @Override
    public void onPostFailure(EpassportException exception) {

    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return parent.getOwnerFragmentManager();
    }

    @Override
    public void onPause() {
        controller.onPause();
        // The controller is paused first. Then the loading indicator is hidden through the parent,
        // which is still set at this point.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // Because parent is cleared before controller.onDestroy, any call the controller makes
        // back through this owner's delegating methods during destroy finds no parent.
        parent = null;
        controller.onDestroy();
    }

    @Override
    public void addControllerView(View view) {

    }
}
