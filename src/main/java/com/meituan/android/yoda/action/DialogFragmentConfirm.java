/*
 * Shows a verification screen as a dialog fragment. confirm first removes any fragment already
 * registered under the creator's tag. It then calls instance to build a new dialog carrying the
 * request code, the switch listener and the status watcher, and commits it into the given
 * container when the embed mode is 2, or with no container otherwise. The creator's type is never
 * read here.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

final class DialogFragmentConfirm implements IConfirm {

    private ICreator<BaseDialogFragment> mCreator;

    DialogFragmentConfirm(@NonNull ICreator<BaseDialogFragment> creator) {
        mCreator = creator;
    }

    @Override
    public void confirm(int embedMode, String requestCode, FragmentActivity activity, int containerId,
                        IFragmentSwitchListener fragmentSwitchListener, IEventParamCallback<Integer> statusWatcher) {
        try {
            //先移除同 tag 的已有弹窗
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(getTag());
            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Throwable throwable) {
            // A failure while removing is only printed, and the new dialog is still built and
            // added.
            throwable.printStackTrace();
        }
        // statusWatcher is passed on here, so the dialog's mStatusWatcher is set on this path.
        Fragment fragment = instance(requestCode, fragmentSwitchListener, statusWatcher);
        if (fragment != null) {
            // Mode 2 replaces whatever is in containerId, while modes 0 and 1 add the dialog with
            // no container view. commitAllowingStateLoss lets the commit run even after the
            // activity's state has been saved.
            if (embedMode == 2) {
                activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, getTag()).commitAllowingStateLoss();
            } else {
                activity.getSupportFragmentManager().beginTransaction().add(fragment, getTag()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public Fragment instance(String requestCode, IFragmentSwitchListener listener, IEventParamCallback<Integer> statusWatcher) {
        BaseDialogFragment fragment = mCreator.getTarget();
        Bundle bundle = new Bundle();
        // Unlike FragmentConfirm, no caller Bundle is merged here, so the request code is the only
        // argument.
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        // Listener and watcher are set as plain fields rather than arguments, so they are not part
        // of the arguments Bundle.
        fragment.mFragmentSwitchListener = listener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }

    @Override
    public String getTag() {
        return mCreator.getTag();
    }
}
