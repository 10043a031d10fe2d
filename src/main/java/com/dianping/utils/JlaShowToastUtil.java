/*
 * Shows short messages. Below Android O it uses a Toast on the application context; from O on it
 * uses a Snackbar built by SnackbarBuilder on the given view or activity. The Context overloads
 * send activities to the activity overload, which posts to the UI thread, and show a plain Toast
 * for any other context.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

/**
 * @link{JlaShowToastUtil} is used to display toast
 */
public class JlaShowToastUtil {

    public static void showToast(View view, String message) {
        showToast(view, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(View view, String message, int duration) {
        // The choice rests on platform version alone; below O the view is unused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(DPApplication.instance(), message, duration).show();
        } else {
            new SnackbarBuilder(view, message, duration).show();
        }
    }

    public static void showToast(Activity activity, String message) {
        showToast(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(View view, String message) {
        // Passes -1 as the duration straight through to Toast or SnackbarBuilder, in place of
        // Toast.LENGTH_SHORT.
        showToast(view, message, -1);
    }

    public static void showToast(Context context, String message) {
        if (context instanceof Activity) {
            showToast((Activity) context, message, Toast.LENGTH_SHORT);
        } else {
            // A non-activity context gets a Toast even on O and later, since there is no activity
            // to anchor a Snackbar.
            Toast.makeText(DPApplication.instance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String message, int duration) {
        if (context instanceof Activity) {
            showToast((Activity) context, message, duration);
        } else {
            Toast.makeText(DPApplication.instance(), message, duration).show();
        }
    }

    public static void showToast(final Activity activity, final String message, final int duration) {
        // runOnUiThread lets callers on background threads use this; when called on the UI thread
        // it runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(DPApplication.instance(), message, duration).show();
                } else {
                    // Anchored bottom-centre with a 50dp bottom margin, converted to pixels for
                    // the activity's density.
                    new SnackbarBuilder(activity, message, duration).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).margins(0, 0, 0, SnackbarBuilder.dp2px(activity, 50.0f)).show();
                }
            }
        });
    }

    public static void showShortToast(Activity activity, String message) {
        showToast(activity, message, -1);
    }

}
