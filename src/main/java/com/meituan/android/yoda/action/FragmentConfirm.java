/*
 * Shows a verification screen as an ordinary fragment through the shared FragmentManager helper.
 * confirm wraps the stored creator in a second ICreator whose getTarget calls instance with this
 * call's request code, listener and watcher, and whose tag and type come from the stored creator.
 * The activity and container id go to show along with that wrapper, and embedMode is not read on
 * this path.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.ICreator;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.util.FragmentManager;

class FragmentConfirm implements IConfirm {

    private ICreator<BaseFragment> mCreator;
    /**
     * Optional extra arguments, null for most types; it is kept by reference and copied again each
     * time instance runs.
     */
    private Bundle mBundle;

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator) {
        this(creator, null);
    }

    FragmentConfirm(@NonNull ICreator<BaseFragment> creator, @Nullable Bundle bundle) {
        mCreator = creator;
        mBundle = bundle;
    }

    @Override
    public void confirm(int embedMode, final String requestCode, FragmentActivity activity, int containerId,
                        final IFragmentSwitchListener fragmentSwitchListener, final IEventParamCallback<Integer> statusWatcher) {
        // The parameters are final because the anonymous creator captures them, and the fragment
        // is built only when show calls getTarget.
        FragmentManager.singleInstance().show(activity, containerId, new ICreator<Fragment>() {
            @Override
            public Fragment getTarget() {
                return instance(requestCode, fragmentSwitchListener, statusWatcher);
            }

            @Override
            public String getTag() {
                return mCreator.getTag();
            }

            @Override
            public int getType() {
                return mCreator.getType();
            }
        });
    }

    @Override
    public Fragment instance(String requestCode, IFragmentSwitchListener listener, IEventParamCallback<Integer> statusWatcher) {
        // The stored creator returns a new fragment on each call, so each instance call configures
        // a separate object.
        BaseFragment fragment = mCreator.getTarget();
        // Each fragment gets its own copy of the Bundle kept by this FragmentConfirm, with
        // "request_code" set to the request code of that call.
        Bundle args = mBundle == null ? new Bundle() : new Bundle(mBundle);
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        // Listener and watcher are assigned as fields, outside the copied arguments Bundle.
        fragment.mFragmentSwitchListener = listener;
        fragment.mStatusWatcher = statusWatcher;
        return fragment;
    }

    @Override
    public String getTag() {
        return mCreator.getTag();
    }
}
