/*
 * Base for verification steps shown as dialogs. onCreate reads the request code from the
 * arguments, and through Global the flow's CallerPackage and the page data's "action". Subclasses
 * supply the type, the page cid and their cleanup, which onDestroy calls. Statistics collections
 * are filled from these values. Step switches, list switches and cancels close the dialog as each
 * method requires and are passed on to mFragmentSwitchListener, which must be set from outside for
 * anything to be forwarded.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * A verification step shown as a dialog (captcha, slider). Steps it does not handle itself are
 * passed on to the flow's listener.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Null when the fragment has no arguments; Global.query then returns null, and mCallPackage
     * and mAction stay null.
     */
    String mRequestCode;
    String mAction;
    CallerPackage mCallPackage;
    /**
     * Set from outside; while it is null, the switch and cancel methods tell nobody.
     */
    public IFragmentSwitchListener mFragmentSwitchListener;
    public IEventParamCallback<Integer> mStatusWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString("request_code");
        }
        mCallPackage = Global.query(mRequestCode);
        if (mCallPackage != null && mCallPackage.yodaResult != null && mCallPackage.yodaResult.data != null) {
            Object action = mCallPackage.yodaResult.data.get("action");
            // String.valueOf also keeps values that are not strings; a number 2, for example,
            // becomes "2".
            mAction = action == null ? null : String.valueOf(action);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subclass cleanup runs on every destroy, including one for a configuration change.
        recycle();
    }

    abstract int getType();

    abstract String getCid();

    abstract void recycle();

    protected boolean isActivityFinishing() {
        return ViewUtil.isActivityFinishing(getActivity());
    }

    protected void viewBindData(StatisticsModel.ICollection view, String bid) {
        if (view == null) {
            return;
        }
        // Fills the collection from this fragment's own state; bid is the only value the caller
        // provides.
        view.setBid(bid).setRequestCode(mRequestCode).setConfirmType(getType()).setAction(mAction)
                .setPageCid(getCid());
    }

    protected StatisticsModel.ICollection createEmptyCollection(String bid) {
        StatisticsModel.ICollection collection = new StatisticsModel.ICollectionImpl();
        viewBindData(collection, bid);
        return collection;
    }

    /**
     * The user closed the dialog: the flow is cancelled.
     */
    protected void dismissOnCancel() {
        // The state-loss variant lets the dialog close even after the activity has saved its
        // state, and the cancel is still passed on to the listener.
        dismissAllowingStateLoss();
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(mRequestCode);
        }
    }

    /**
     * The step is over (verified or handed on); the dialog just closes.
     */
    protected void dismissOnFinish() {
        dismissAllowingStateLoss();
    }

    /**
     * Closes this dialog first, then lets the listener show the next step named by nextType and
     * config.
     */
    public void onFragmentSwitch(String requestCode, int nextType, Bundle config) {
        dismissOnFinish();
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onFragmentSwitch(requestCode, nextType, config);
        }
    }

    public void onListSwitch(String requestCode, int index, Bundle bundle) {
        dismissOnFinish();
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onListSwitch(requestCode, index, bundle);
        }
    }

    /**
     * Unlike dismissOnCancel, this only forwards the cancel and leaves the dialog open.
     */
    public void onCancel(String requestCode) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onCancel(requestCode);
        }
    }
}
