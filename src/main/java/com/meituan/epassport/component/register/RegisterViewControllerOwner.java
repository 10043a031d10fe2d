package com.meituan.epassport.component.register;

import com.meituan.epassport.core.basis.ViewControllerOwner;

/**
 * The register screen: besides the owner callbacks it runs the SMS resend count down.
 */
public interface RegisterViewControllerOwner<T> extends ViewControllerOwner<T> {

    void execCountDown();
}
