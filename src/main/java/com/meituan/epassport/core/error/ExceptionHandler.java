/*
 * Single entry for reporting a failed call to the user. Server exceptions first get business
 * handling. Then any throwable is mapped to an EpassportException, which is toasted when it asks
 * to be shown and toasts are still enabled.
 */
package com.meituan.epassport.core.error;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtil;

public class ExceptionHandler {
    /**
     * Process-wide: once disableToast runs, no later call in the shown code toasts.
     */
    private static boolean showed = true;

    public static EpassportException showUserError(ViewControllerOwner<?> pager,
                                                   Throwable throwable) {
        if (BusinessErrorHandler.singleInstance().isServerException(throwable)) {
            BusinessErrorHandler.singleInstance().filterBusinessException(pager, (ServerException) throwable);
        }

        EpassportException epassportException = PassportErrorHandler.singleInstance().caughtException(throwable);
        if (epassportException.isShow()&&showed) {
            ToastUtil.show(pager.getActivity(), epassportException.getShowMessage());
        }

        return epassportException;
    }

    public static void disableToast() {
        showed = false;
    }
}
