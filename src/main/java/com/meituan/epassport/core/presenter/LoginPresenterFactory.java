/*
 * Chooses and builds the presenter behind each login screen from the mode reported by the owning
 * view controller. Each produce method asks ParamMeasureSpec whether the mode needs a dynamic
 * source. If it does, the method returns the verification variant; otherwise it returns the
 * ordinary login variant. Account and mobile presenters are built reflectively through create. SMS
 * presenters are built directly, because their constructors take an extra scene argument.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;

import java.lang.reflect.InvocationTargetException;

public class LoginPresenterFactory {

    /**
     * Looks up the public constructor whose single parameter is ViewControllerOwner. Generic
     * parameter types erase to that class, so a constructor declared with
     * ViewControllerOwner<BizApiResponse<User>> still matches. A missing constructor, an abstract
     * or inaccessible class, or an exception thrown inside the constructor is rethrown as a
     * RuntimeException naming the class.
     */
    public static <U> U create(@NonNull Class<U> clazz, ViewControllerOwner<?> ownerView) {
        try {
            return clazz.getConstructor(ViewControllerOwner.class).newInstance(ownerView);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        }
    }

    public static AbsAccountPresenter produceAccountPresenter(ViewControllerOwner<?> ownerView) {
        // The dynamic-source check runs first, so a mode that also satisfies isNeedAddAccount
        // still gets the verification presenter.
        if (ParamMeasureSpec.isNeedDynamicSource(ownerView.mode())) {
            return create(V2VerificationAccountPresenter.class, ownerView);
        } else if (ParamMeasureSpec.isNeedAddAccount(ownerView.mode())) {
            return create(V2LoginAccountPresenter.class, ownerView);
        } else {
            return create(V2LoginAccountPresenter.class, ownerView);
        }
    }

    public static AbsMobilePresenter produceMobilePresenter(ViewControllerOwner<?> ownerView) {
        if (ParamMeasureSpec.isNeedDynamicSource(ownerView.mode())) {
            return create(V2VerificationMobilePresenter.class, ownerView);
        } else if (ParamMeasureSpec.isNeedAddAccount(ownerView.mode())) {
            return create(V2LoginMobilePresenter.class, ownerView);
        } else {
            return create(V2LoginMobilePresenter.class, ownerView);
        }
    }

    public static AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> produceSendSMSPresenter(ViewControllerOwner<SendSmsResult> ownerView) {
        if (ParamMeasureSpec.isNeedDynamicSource(ownerView.mode())) {
            return new V2VerificationSMSPresenter(ownerView, 2);
        } else if (ParamMeasureSpec.isNeedAddAccount(ownerView.mode())) {
            return new V2SendSMSPresenter(ownerView, 2);
        } else {
            return new V2SendSMSPresenter(ownerView, 2);
        }
    }
}
