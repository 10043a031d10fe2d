/*
 * Shows a snackbar-style toast when a script calls this bridge module, with the work posted to the
 * host's UI thread. toast takes the message, duration and position from the arguments.
 * getToastGravity and a 50 dp edge margin decide where the toast appears.
 */
package com.dianping.picassomodule.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.widget.PMDialog;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import org.json.JSONObject;

@PCSBModule(name = "moduleModal", stringify = true)

public class PMModalModule {
    @PCSBMethod
    public void toast(final PCSHost host, final JSONObject args, PCSCallback callback) {
        // Hosts that are not a PMHostWrapper are ignored and nothing is shown.
        if (host instanceof PMHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    PMDialog pmDialog = ((PicassoAgent)((PMHostWrapper) host).getHoloAgent()).pmDialog;
                    SnackbarBuilder snackbarBuilder;
                    // The agent's pmDialog is the snackbar's parent when one exists; otherwise the
                    // host context is cast to Activity. A missing duration reads as 0 through
                    // optInt.
                    if(pmDialog != null) {
                        snackbarBuilder = new SnackbarBuilder(pmDialog, args.optString("message"), args.optInt("duration")).setGravity(getToastGravity(args.optString("position")));
                    } else {
                        snackbarBuilder = new SnackbarBuilder((Activity) host.getContext(), args.optString("message"), args.optInt("duration")).setGravity(getToastGravity(args.optString("position")));
                    }
                    // Only "top" and "bottom" get the 50 dp margin from their own edge. A missing
                    // position falls to the bottom through getToastGravity, but it gets no margin.
                    if ("top".equals(args.optString("position"))) {
                        snackbarBuilder.margins(0, SnackbarBuilder.dp2px(host.getContext(), 50f), 0, 0);
                    } else if ("bottom".equals(args.optString("position"))) {
                        snackbarBuilder.margins(0, 0, 0, SnackbarBuilder.dp2px(host.getContext(), 50f));
                    }
                    snackbarBuilder.show();
                }
            });
        }
    }

    /**
     * "center" maps to CENTER and "top" to TOP with horizontal centering. Anything else, including
     * null or empty, stays BOTTOM with horizontal centering.
     */
    private int getToastGravity(String position) {
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (!TextUtils.isEmpty(position)) {
            if (position.equals("center")) {
                gravity = Gravity.CENTER;
            } else if (position.equals("top")) {
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
        }
        return gravity;
    }
}
