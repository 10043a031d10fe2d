/*
 * Owner for a PrettySMSController inside another owner's screen. It passes mode, fragment manager,
 * activity and loading calls to the parent owner. It handles the SMS result itself by starting the
 * countdown on success. Lifecycle calls reach the controller through onPause and onDestroy.
 */
package com.meituan.epassport.core.business.sms;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public class PrettySMSLoginOwner implements LifeCycleViewControllerOwner {
  protected AbsSMSController controller;
  protected ViewControllerOwner<?> parent;

  public PrettySMSLoginOwner(ViewControllerOwner<?> parent, View view) {
    this.parent = parent;
    // Passes itself as owner, so the presenter's results arrive in onPostSuccess and onPostFailure
    // here.
    controller = new com.meituan.epassport.core.business.sms.PrettySMSController(this, view);
  }

  @Override
  public int mode() {
    return parent.mode();
  }

  @Override
  public FragmentManager getOwnerFragmentManager() {
    return parent.getOwnerFragmentManager();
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
  public void addControllerView(View view) {
  }

  @Override
  public void onPostSuccess(SendSmsResult sendSmsResult) {
    // Only result code 1 starts the countdown. Other codes, null and failures leave the button as
    // it is.
    if (sendSmsResult != null && sendSmsResult.getResult() == 1) {
      controller.startTicker();
    }
  }

  @Override
  public void onPostFailure(EpassportException epassportException) {
  }

  @Override
  public void onPause() {
    controller.onPause();
    // The request is cancelled first, then any loading shown through the parent is dismissed.
    dismissLoading();
  }

  @Override
  public void onDestroy() {
    // After this, the delegating methods have no parent.
    parent = null;
    controller.onDestroy();
  }


}
