/*
 * Both methods return at once unless the host is a PCSHostWrapper. Otherwise they post their work
 * to the wrapper's UI thread, because toasts and dialogs must be built there. A dialog always has
 * a confirm button and gets a cancel button only when its text is set.
 */
package com.dianping.picassocontroller.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

/**
 * Toasts and alert dialogs for the script; a dialog calls back with the index of the button
 * tapped (0 cancel, 1 confirm).
 */
@PCSBModule(name = "modal", stringify = true)
@Keep
public class ModalModule {

    @PCSBMethod(name = "showToast")
    @Keep
    public void showToast(final PCSHost host, final ModalArgument argument) {
        if (!(host instanceof PCSHostWrapper)) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Shown for the short duration, using the host's context.
                Toast.makeText(host.getContext(), argument.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @PCSBMethod(name = "showAlert")
    @Keep
    public void showAlert(final PCSHost host, final ModalArgument argument, final PCSCallback callback) {
        if (!(host instanceof PCSHostWrapper)) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext())
                        .setTitle(argument.title)
                        .setMessage(argument.message)
                        .setPositiveButton(TextUtils.isEmpty(argument.okButton) ? "确定" : argument.okButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping confirm sends {"index":1}. Leaving the dialog
                                        // any other way, such as the back key, sends no callback,
                                        // because only the two button listeners are set.
                                        callback.sendSuccess(new JSONBuilder().put("index", 1).toJSONObject());
                                    }
                                });
                // With no cancel text there is no negative button, so only the confirm index can
                // ever be reported.
                if (!TextUtils.isEmpty(argument.cancelButton)) {
                    builder.setNegativeButton(argument.cancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping cancel sends {"index":0} as a success, not a failure.
                            callback.sendSuccess(new JSONBuilder().put("index", 0).toJSONObject());
                        }
                    });
                }
                // show() creates and displays the dialog in one step, which is why this must run
                // on the UI thread.
                builder.show();
            }
        });
    }

    @PCSModel
    @Keep
    public static class ModalArgument {
        public String title;
        public String message;
        public String okButton;
        public String cancelButton;
    }
}
