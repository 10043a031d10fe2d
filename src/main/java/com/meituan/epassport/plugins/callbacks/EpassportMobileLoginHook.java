package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

/**
 * EpassportMobileLoginHook : 手机号登录Hook
 *
 */

public class EpassportMobileLoginHook {

    /**
     * Called by the waimai sign-up link of the mobile login tab; the default does nothing.
     */
    public void onWaimaiSignUpClickHook(FragmentActivity activity) {
    }
}
