/*
 * Both methods silently do nothing unless the context is an Activity and the host is a
 * PCSHostWrapper. The window change is posted to the UI thread, because the window and decor view
 * must be changed there. One StatusBarArgument type serves both methods: setHidden reads only
 * hidden, and setStyle reads only style.
 */
package com.dianping.picassocontroller.module;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;
import android.view.WindowManager;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

/**
 * The status bar of the script's activity: hidden or shown, dark or light text.
 */
@PCSBModule(name = "statusBar", stringify = true)
@Keep
public class StatusBarModule {

    @PCSBMethod(name = "setHidden")
    @Keep
    public void setHidden(final PCSHost host, final StatusBarArgument argument) {
        if (!(host.getContext() instanceof Activity) || !(host instanceof PCSHostWrapper)) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) host.getContext();
                if (argument.hidden) {
                    // FLAG_FULLSCREEN hides the status bar for this window, and clearing it shows
                    // the bar again.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    @PCSBMethod(name = "setStyle")
    @Keep
    public void setStyle(final PCSHost host, final StatusBarArgument argument) {
        if (!(host.getContext() instanceof Activity) || !(host instanceof PCSHostWrapper)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                View decor = ((Activity) host.getContext()).getWindow().getDecorView();
                // Starting from the current flags keeps the other system UI bits and toggles only
                // the light-status-bar bit.
                int flags = decor.getSystemUiVisibility();
                // style 0 is dark text on a light bar, 1 light text.
                if (argument.style == 0) {
                    // Any style other than 0 takes the branch below. For example, style 2 also
                    // gives light text.
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        });
    }

    @PCSModel
    @Keep
    public static class StatusBarArgument {
        public boolean hidden;
        public int style;
    }
}
