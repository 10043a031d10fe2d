/*
 * Concrete sign-up screen that only logs policy and privacy link taps and sends sign-up results
 * outward. A callback registered in AccountGlobal takes precedence and is reset right after it is
 * called; without one, the result goes to the sign-up hook from EpassportPlugins.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.EpassportPrint;

public class DefaultRegisterActivity extends AbsPrettyRegisterActivity {

    private static final String TAG = "DefaultRegisterActivity";

    @Override
    protected void onPolicyClick() {
        EpassportPrint.i(TAG, "onPolicyClick");
    }

    @Override
    protected void onPrivacyClick() {
        EpassportPrint.i(TAG, "onPrivacyClick");
    }

    @Override
    protected void onSuccess(User user) {
        EPassportSDK.ISignUpCallback signUpCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (signUpCallback != null) {
            signUpCallback.onSignUpSuccess(DefaultRegisterActivity.this, user);
            // Resetting after use makes the callback serve a single result; a later result falls
            // back to the plugin hook unless a new callback is registered.
            AccountGlobal.INSTANCE.resetSignUpCallback(DefaultRegisterActivity.this);
        } else {
            EpassportPlugins.getInstance().getEpassportSignUpHook().onSuccess(DefaultRegisterActivity.this, user);
        }
    }

    @Override
    protected void onFailure(Throwable throwable) {
        EPassportSDK.ISignUpCallback signUpCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (signUpCallback != null) {
            signUpCallback.onSignUpFailure(DefaultRegisterActivity.this, throwable);
            AccountGlobal.INSTANCE.resetSignUpCallback(DefaultRegisterActivity.this);
        } else {
            EpassportPlugins.getInstance().getEpassportSignUpHook().onFailure(DefaultRegisterActivity.this, throwable);
        }
    }
}
