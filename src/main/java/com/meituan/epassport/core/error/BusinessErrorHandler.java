/*
 * Reacts to the business error code carried by a ServerException. A singleton checks the code and
 * rewrites the message for wrong credentials (1001), shows a locked-account dialog with a
 * code-specific text (1006, 2015), or shows the phone-not-bound dialog (1007). Other codes are
 * left untouched. Nothing happens when the exception is null or the pager's activity is gone.
 */
package com.meituan.epassport.core.error;

import android.os.Build;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.theme.BizThemeManager;

public class BusinessErrorHandler {
    /**
     * Written only in the 1001 branch, where it is set true when the login did not use a tenant
     * number; it keeps its last value between calls.
     */
    public static boolean isWaimai = false;

    public static BusinessErrorHandler singleInstance() {
        return Stub.INSTANCE;
    }

    public boolean isServerException(Throwable throwable) {
        if (throwable instanceof ServerException) {
            return true;
        }
        return false;
    }

    public void filterBusinessException(ViewControllerOwner<?> pager, ServerException serverException) {
        if (!isAlive(pager)) return;
        if (serverException == null) return;
        String message;
        switch (serverException.getErrorCode()) {
            // 账号或密码错误
            case 1001:
                // The tenant wording appears only when the login uses a tenant number and the
                // theme also displays the tenant field.
                if (isNeedTenant(pager) && BizThemeManager.THEME.isShowTenant()) {
                    message = "商户编号、账号或密码错误";
                } else {
                    message = "账号或密码错误.";
                }
                isWaimai = !isNeedTenant(pager);
                serverException.setMessage(message);
                break;

            // 账号已锁定(弱密码)
            case 1006:
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(),
                        R.string.weak_pwd_call_service_to_unlock, pager.getOwnerFragmentManager(), pager.getActivity());
                break;
            // 账号已锁定(风险)
            case 2015:
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(),
                        R.string.account_risk_call_service_to_unlock, pager.getOwnerFragmentManager(), pager.getActivity());
                break;
            // 手机号尚未绑定
            case 1007:
                ErrorDialogProvider.showPhoneNoBindDialog(pager.getOwnerFragmentManager());
                break;

            default:
                break;
        }
    }

    // 是否用户或商户编号登录
    private boolean isNeedTenant(ViewControllerOwner<?> pager) {
        // In local part-type mode the global account params are never read, so the result is
        // false.
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(pager.mode())) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        return partType != 0;
    }

    private boolean isAlive(ViewControllerOwner<?> pager) {
        boolean isAlive;
        // Activity.isDestroyed exists only from API 17, so older devices check only isFinishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = (pager != null && pager.getActivity() != null && !pager.getActivity().isFinishing());
       } else {
            isAlive = (pager != null && pager.getActivity() != null && !pager.getActivity().isFinishing() && !pager.getActivity().isDestroyed());
        }
        return isAlive;
    }

    /**
     * Holder class: the instance is created on the first singleInstance call, and class
     * initialization guarantees a single instance across threads.
     */
    private static class Stub {
        static BusinessErrorHandler INSTANCE = new BusinessErrorHandler();
    }
}
