/*
 * A dialog that asks for the old password and a new one, sends them through WeakPasswordPresenter
 * and reacts to the reply. On success it clears the stored weak-password flag, hands the stored
 * user to dialogListener and closes. A failed reply or a network error only shows a toast, and the
 * dialog stays open. The back image logs the account out and dismisses the dialog, and the
 * presenter is created and injected in onCreate, cancelled in onPause and released in onDestroy.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.EditTextFilter;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ToastUtil;

/**
 * The type arguments are the reply that onPostSuccess handles and the User handed to
 * dialogListener.onChanged.
 */
public class WeakPasswordFragment extends SimpleDialogFragment<BizApiResponse<IntResult>, User> {
    private EditText oldPassword;
    private EditText newPassword;
    private Button mButton;
    private WeakPasswordPresenter mPasswordPresenter;
    private SimpleActionBar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPasswordPresenter = new WeakPasswordPresenter(this);
        // Injection has to happen before any changePassword call, because the presenter's API
        // field is only set here.
        InjectManager.getInstance(getActivity().getApplicationContext()).inject(mPasswordPresenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_weak_password, container, false);
        oldPassword = (EditText) view.findViewById(R.id.v2_origin_pwd);
        newPassword = (EditText) view.findViewById(R.id.v2_new_pwd);
        mButton = (Button) view.findViewById(R.id.v2_complete_button);
        mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
        TextView hintTextView = (TextView) view.findViewById(R.id.weak_pw_hint);
        // 非默认 partType 时限制新密码长度为 16
        if (AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0) {
            EditTextFilter.setFilter(newPassword, 16);
        }
        hintTextView.setVisibility(View.VISIBLE);
        ViewUtils.setApplicationBackground((ViewGroup) view.findViewById(R.id.weak_root));
        // 设置无焦点状态,并在view创建完成之后,获取焦点
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAction();
    }

    private void initViewAction() {
        mToolbar.setLeftImage(v -> {
            // When the fragment is detached, getActivity is null and the click does nothing.
            if ((getActivity()) != null) {
                // Logout is started without waiting for its result, a logout failure is ignored,
                // and the dialog is dismissed right after.
                EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        ToastUtil.show(V2SdkDelegate.application, "该账号已强制登出");
                    }

                    @Override
                    public void onLogoutFailure(String message) {

                    }
                });
                if (Utils.isAlive(this))
                    dismissAllowingStateLoss();
            }
        });
        mButton.setOnClickListener(v -> {
            String oldPwd = oldPassword.getText().toString();
            String newPwd = newPassword.getText().toString();
            // If either field is empty, the click sends nothing and shows nothing; no other checks
            // are made here.
            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
                mPasswordPresenter.changePassword(oldPwd, newPwd);
            }
        });
    }

    @Override
    public void onPostSuccess(BizApiResponse<IntResult> data) {
        // Replies that arrive after the fragment is gone are dropped without a toast.
        if (!Utils.isAlive(this)) {
            return;
        }

        // This is checked before the reply, so without a listener the dialog closes with the
        // failure toast whatever data holds.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.change_password_failed));
            return;
        }

        if (data != null && data.isSuccess()) {
            ToastUtil.show(V2SdkDelegate.application, getString(R.string.password_changed));
            // The flag is reset before getUser, so the user passed on is read after the change.
            BizPersistUtil.changeIsWeakPassword(getContext(), 0);
            dialogListener.onChanged(BizPersistUtil.getUser(getContext()));
            dismissAllowingStateLoss();
        } else {
            if (data != null) {
                // The server's message is shown, with the change-failed string used as the
                // fallback.
                ToastUtil.show(V2SdkDelegate.application, data.getErrorMsg(getString(R.string.change_password_failed)));
            }
            if (data == null) {
                ToastUtil.show(V2SdkDelegate.application, getString(R.string.change_password_failed));
            }
        }
    }


    @Override
    public void onPostFailure(EpassportException e) {
        if (!Utils.isAlive(this)) {
            return;
        }
        ToastUtil.show(V2SdkDelegate.application, getString(R.string.network_unavailable_please_check));
    }

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending request; the presenter's unSubscribe also hides the loading indicator.
        mPasswordPresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPasswordPresenter.onDestroy();
    }
}
