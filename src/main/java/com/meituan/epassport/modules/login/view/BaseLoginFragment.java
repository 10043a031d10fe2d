/*
 * Base for the login page fragments: it reports a login result to the global login callback, or
 * shows a toast when no callback is registered. It also opens the change-password screen for a
 * weak password. When that screen returns OK, it finishes the flow chosen by the saved behavior
 * code: login success, account verification or account adding. The behavior is kept in the saved
 * instance state, because the result can arrive after this fragment has been recreated.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ToastUtil;

public class BaseLoginFragment extends BaseFragment {

    /**
     * Behavior code of the flow that opened the change-password screen; onActivityResult reads it,
     * and it is written only by redirectToChangePwd and by restoring state.
     */
    private int mBehavior = 0;
    private static final int REQUEST_WEAK_PASSWORD = 0x3e8;
    private static final String KEY_BEHAVIOR = "key_change_pwd_behavior";
    protected EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        mLoginBtnClickListener = loginBtnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so that a fragment recreated while the change-password screen was on top
            // still sends the result to the right flow; a missing key gives 0.
            mBehavior = savedInstanceState.getInt(KEY_BEHAVIOR, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every state save, so the value set before the launch survives process or
        // configuration recreation.
        outState.putInt(KEY_BEHAVIOR, mBehavior);
    }
    /**
     * 登录成功
     * @param user user实体类
     */
    public void loginSuccess(User user) {

        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(getActivity(), user);
        } else {
            ToastUtil.show(getActivity(), "登录失败,请稍后重试");
        }
    }

    /**
     * 登录失败
     * @param throwable 异常
     */
    public void loginFailure(Throwable throwable) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The raw throwable goes through BizExceptionHandler before it reaches the callback,
            // so the callback never receives it directly.
            loginCallback.onLoginFailure(getActivity(), BizExceptionHandler.handleException(throwable));
        } else {
            ToastUtil.show(getActivity(), "登录失败,请稍后重试");
        }
    }

    /**
     * 跳转修改密码
     * @param behavior 0 登录 1 验证 2 添加账号
     */
    public void redirectToChangePwd(int behavior) {

        // Stored before launching because the outcome is handled later, in onActivityResult, which
        // has no other way to learn the flow.
        mBehavior = behavior;
        Intent intent = new Intent(getContext(), ChangePwdActivity.class);
        // Marks the launch as coming from the weak-password check; the request code below is what
        // ties the returned result to this call.
        intent.putExtra("from_weak_pw", true);
        startActivityForResult(intent, REQUEST_WEAK_PASSWORD);
    }

    /**
     * 忘记账号 忘记密码
     */
    public void forgetAccOrPwd() {

        FindAccountChoiceDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that comes back without a data Intent is ignored, even with RESULT_OK, so
        // nothing is reported in that case.
        if (null != data) {
            if (requestCode == REQUEST_WEAK_PASSWORD && resultCode == Activity.RESULT_OK) {
                if (mBehavior == 0) {
                    // 修改弱密码成功 改回原值
                    BizPersistUtil.changeIsWeakPassword(getContext(), 0);
                    // Once the weak flag is cleared, login completes with the user saved in
                    // BizPersistUtil, not with a user object held by this fragment.
                    EPassportSDK.ILoginCallback callback = AccountGlobal.INSTANCE.getLoginCallback();
                    if (callback != null) {
                        callback.onLoginSuccess(getActivity(), BizPersistUtil.getUser(getContext()));
                    } else {
                        ToastUtil.show(getActivity(), "登录失败,请稍后重试");
                    }
                }else if(mBehavior == 1){
                    // Behavior 1 goes to the verify-user plugin hook and behavior 2 to the
                    // account-add hook; any other value does nothing.
                    EpassportPlugins.getInstance().getEpassportVerifyUserHook().onAccountVerifySuccess(getActivity(), BizPersistUtil.getUser(getContext()));
                }else if(mBehavior == 2){
                    EpassportPlugins.getInstance().getEpassportAccountaddHook().onSuccess(getActivity(), BizPersistUtil.getUser(getContext()));
                }
            }
        }
    }

}
