package com.meituan.epassport.core.error;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.SimpleDialogFragment;

public class DialogFragmentProvider {

    /**
     * Display a dialog by a fragmentManager with some tag, listener, extras, arguments.
     *
     * @param manager       fragmentManager
     * @param clazz         the specific dialogFragment which you want to show
     * @param dialogListener See {@link SimpleDialogFragment.DialogListener}
     * @param extras        an extra Bundle
     */
    public static <U> boolean of(FragmentManager manager, Class<? extends SimpleDialogFragment> clazz,
                                 @NonNull SimpleDialogFragment.DialogListener<U> dialogListener, Bundle extras)
            throws EpassportException {

        // Returns true only when show() did not throw. A destroyed manager gives false.
        boolean result = false;
        if (!manager.isDestroyed()) {

            try {
                // Flushes pending transactions so findFragmentByTag also sees fragments that were
                // just committed. The tag is the class simple name, so there is one instance per
                // class.
                manager.executePendingTransactions();
                // check whether it has been instantiated
                SimpleDialogFragment old = (SimpleDialogFragment) manager.findFragmentByTag(clazz.getSimpleName());
                if (old != null) {
                    // Allowing state loss avoids IllegalStateException after the host has saved
                    // its state.
                    manager.beginTransaction().remove(old).commitAllowingStateLoss();
                }

                // Needs an accessible no-arg constructor. Failure lands in the outer catch.
                SimpleDialogFragment currentDialog = clazz.newInstance();
                currentDialog.setArguments(extras);
                currentDialog.setDialogListener(dialogListener);
                try {
                    currentDialog.show(manager, clazz.getSimpleName());
                    result = true;
                } catch (Exception e) {
                    // not deadly error
                }
            } catch (Throwable throwable) {
                // Any failure outside show() is rethrown with this fixed message, and the original
                // throwable is not attached.
                throw new EpassportException("cannot show SMS verification fragment");
            }
        }

        return result;
    }
}
