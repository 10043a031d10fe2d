/*
 * Does nothing for hosts that are not a PCSHostWrapper. Otherwise, on the wrapper's UI thread, it
 * builds a PickerViewDialog, hands it the argument and callback, and shows it. Reporting the
 * choice is left to the dialog.
 */
package com.dianping.picassocontroller.module;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.widget.PickerViewDialog;

/**
 * A picker of one of the items for the script; calls back with the index chosen.
 */
@PCSBModule(name = "picker", stringify = true)
@Keep
public class PickerModule {

    @PCSBMethod(name = "show")
    @Keep
    public void show(final PCSHost host, final PickerArgument argument, final PCSCallback callback) {
        if (!(host instanceof PCSHostWrapper)) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The dialog uses the host's context and the light device-default dialog theme.
                PickerViewDialog dialog = new PickerViewDialog(host.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog);
                // setup must come before show so the items and the callback are in place when the
                // dialog first appears.
                dialog.setup(argument, callback);
                dialog.show();
            }
        });
    }

    @PCSModel
    @Keep
    public static class PickerArgument {
        public String[] items;
        /**
         * Both fields go to the dialog unchanged.
         */
        public int index;
    }
}
