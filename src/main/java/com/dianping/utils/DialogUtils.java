/*
 * Builds and shows alert and progress dialogs and returns the shown dialog, so the caller can
 * dismiss it later. Each of the three showAlert forms ends in the eight-argument one, which adds
 * only a title or button whose text is non-empty. The two shorter forms take title and message in
 * different orders, so a caller must match the form it uses.
 */
package com.dianping.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dianping.widget.BeautifulProgressDialog;

/**
 * Alert and progress dialogs, shown at once. Empty titles and button texts are left out.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    public static AlertDialog showAlert(Context context, String message, String title, String positive,
            boolean cancelable, DialogInterface.OnClickListener positiveListener) {
        // Message before title; there is no negative button because its text is null.
        return showAlert(context, message, title, positive, null, cancelable, positiveListener, null);
    }

    /**
     * Title first: the one caller of this form gives the title before the message.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String positive, String negative,
            boolean cancelable, DialogInterface.OnClickListener positiveListener) {
        // Passes message, then title, to the full form; the negative button gets no listener, so
        // tapping it only closes the dialog.
        return showAlert(context, message, title, positive, negative, cancelable, positiveListener, null);
    }

    public static AlertDialog showAlert(Context context, String message, String title, String positive, String negative,
            boolean cancelable, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A listener given without button text is dropped, because the button is never added.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.show();
    }

    public static BeautifulProgressDialog showProgressDialog(Context context, String message,
            DialogInterface.OnCancelListener cancelListener) {
        // Cancelable by default, so the back key closes the dialog and calls cancelListener.
        return showProgressDialog(context, message, cancelListener, true);
    }

    /** With cancelable false the back key does not close the dialog. */
    public static BeautifulProgressDialog showProgressDialog(Context context, String message,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        BeautifulProgressDialog dialog = new BeautifulProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Already showing when returned, so the caller only has to dismiss it.
        dialog.show();
        return dialog;
    }
}
