/*
 * Detects the soft keyboard by watching an activity window's global layout changes, and reports
 * them to a host as an onKeyboardStatusChanged controller call. registerKeyboardListener attaches
 * a listener's layout callback to the decor view. The same listener object must be passed to
 * unRegisterKeyboardListener to detach it. The listener keeps the last visibility and height so
 * that it reports only changes.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;

public class PCSHostPlugin {

    public static KeyboardListener registerKeyboardListener(Activity activity, PicassoVCHost host) {
        KeyboardListener listener = new KeyboardListener(activity, host);
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener.onGlobalLayoutListener);
        return listener;
    }

    public static void unRegisterKeyboardListener(KeyboardListener listener) {
        listener.activity.getWindow().getDecorView().getViewTreeObserver().
                removeOnGlobalLayoutListener(listener.onGlobalLayoutListener);
    }

    public static class KeyboardListener {
        private Activity activity;
        private PicassoVCHost host;
        private int keyboardHeight = 0;
        private boolean isKeyboardVisible = false;

        private KeyboardListener(Activity activity, PicassoVCHost host) {
            this.activity = activity;
            this.host = host;
        }

        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measurement runs only outside multi-window mode; below API N that mode does not
                // exist, so no check is made there.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !activity.isInMultiWindowMode()) ||
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
                    Rect rect = new Rect();
                    final View targetView = activity.getWindow().getDecorView().findViewById(R.id.picasso_view);
                    if (targetView != null) {
                        int[] outLocation = new int[2];
                        targetView.getLocationInWindow(outLocation);
                        targetView.getWindowVisibleDisplayFrame(rect);
                        // The visible part runs from the view's top in the window down to the
                        // bottom of the visible frame, and the hidden rest is taken as keyboard
                        // height. E.g. a 2000px view at y=100 with frame bottom 1300 gives visible
                        // 1200, keyboard 800 and percent 0.6, so the keyboard counts as visible.
                        int visibleRectHeight = rect.bottom - outLocation[1];
                        int keyboardHeight = targetView.getHeight() + outLocation[1] - rect.bottom;
                        float percent = visibleRectHeight / (float)targetView.getHeight();
                        boolean isKeyboardVisible = percent < 0.8;
                        // Reports only when visibility or height changed since the last layout;
                        // the height is sent in dp, or 0 when hidden.
                        if ((isKeyboardVisible != PCSHostPlugin.KeyboardListener.this.isKeyboardVisible
                                || keyboardHeight != PCSHostPlugin.KeyboardListener.this.keyboardHeight)) {
                            if (host != null) {
                                host.callControllerMethod("onKeyboardStatusChanged", new JSONBuilder()
                                        .put("height", isKeyboardVisible ? PicassoUtils.px2dip(activity, keyboardHeight): 0)
                                        .toJSONObject());
                            }
                        }
                        // State is saved even when host is null, so the next comparison uses the
                        // latest measurement.
                        PCSHostPlugin.KeyboardListener.this.isKeyboardVisible = isKeyboardVisible;
                        PCSHostPlugin.KeyboardListener.this.keyboardHeight = keyboardHeight;
                    }
                }
            }
        };
    }
}
