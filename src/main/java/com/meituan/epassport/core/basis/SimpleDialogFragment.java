package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.base.BaseDialogFragment;

/**
 * A dialog step of the v2 sign-in flow. It owns its presenter as a {@link ViewControllerOwner}
 * and hands its outcome of type P back through a {@link DialogListener}.
 *
 * @param <T> the result type of the dialog's own request
 * @param <P> the type handed back to the listener
 */
public abstract class SimpleDialogFragment<T, P> extends BaseDialogFragment implements ViewControllerOwner<T> {

    /**
     * Receives what the dialog produced, e.g. the extra login params or the changed user.
     */
    public interface DialogListener<P> {
        void onChanged(P data);
    }

    protected DialogListener<P> dialogListener;

    public void setDialogListener(DialogListener<P> dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void addControllerView(View view) {
    }

    @Override
    public void showLoading() {
        if (loadingProvider != null) {
            loadingProvider.showProgress(true);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingProvider != null) {
            loadingProvider.showProgress(false);
        }
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onPostSuccess(T data) {
    }
}
