package com.meituan.epassport.core.business.sms;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * An owner of an SMS sending controller that follows its host's pause and destroy.
 */
public interface LifeCycleViewControllerOwner extends ViewControllerOwner<SendSmsResult> {

    void onPause();

    void onDestroy();
}
