/*
 * Base for controllers that send an SMS code. The constructor binds views through the subclass's
 * onCreate, then asks the subclass for its presenter, then injects that presenter. performClick
 * builds a RetrieveInfo from the code, the number, the global part type and the owner's mode, and
 * executes the presenter. The owner receives the SendSmsResult and may call startTicker. onPause
 * cancels the pending request, and onDestroy releases the presenter and the owner.
 */
package com.meituan.epassport.core.business.sms;

import android.text.TextUtils;
import android.view.View;

import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.track.StatUtil;

public abstract class AbsSMSController extends BasicViewController {

  protected View root;
  protected ViewControllerOwner<SendSmsResult> owner;
  protected AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSMSPresenter;

  private String pageInfo;
  private String cid;
  private String bid;

  public AbsSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
    this.root = root;
    this.owner = owner;
    // Runs inside the super constructor, before subclass field initializers, so subclass onCreate
    // code must not rely on them. root and owner are already assigned.
    onCreate();
    generateSMSPresenter();
    // Injection needs the presenter, so generateSMSPresenter must come first.
    InjectManager.getInstance(owner.getActivity().getApplicationContext()).inject(sendSMSPresenter);
  }

  abstract protected void generateSMSPresenter();

  @Override
  public void onPause() {
    sendSMSPresenter.unSubscribe();
  }

  @Override
  public void onDestroy() {
    sendSMSPresenter.onDestroy();
    owner = null;
  }

  protected void performClick(int intercode, String phoneNum) {
    // The click is tracked only when all three tracking values are non-empty.
    if (!TextUtils.isEmpty(pageInfo) && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(bid)) {
      StatUtil.onClick(pageInfo, cid, bid);
    }
    RetrieveInfo retrieveInfo = new RetrieveInfo();
    retrieveInfo.setIntercode(intercode);
    retrieveInfo.setMobile(phoneNum);
    // Throws if AccountGlobal was never initialized.
    retrieveInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
    retrieveInfo.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(owner.mode()));
    // Calling this after onDestroy fails on owner.mode(), because owner is then null.
    sendSMSPresenter.execute(retrieveInfo);
  }

  public String getPageInfo() {
    return pageInfo;
  }

  public void setPageInfo(String pageInfo) {
    this.pageInfo = pageInfo;
  }

  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

  public String getBid() {
    return bid;
  }

  public void setBid(String bid) {
    this.bid = bid;
  }

  public abstract void startTicker();
}
