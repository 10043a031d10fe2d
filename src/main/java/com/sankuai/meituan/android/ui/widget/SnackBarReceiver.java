/*
 * Handles the one broadcast that SnackBarHelper.finish sends to a launcher and shows its message
 * there as a short snackbar; the launcher is held only through a WeakReference.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;

import java.lang.ref.WeakReference;

class SnackBarReceiver extends BroadcastReceiver {

    WeakReference<Activity> activityWeakReference;

    SnackBarReceiver(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityWeakReference.get();
        // Unregisters before any early return, so each receiver handles at most one broadcast,
        // even when the activity is gone or finishing.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (intent != null) {
            String message = intent.getStringExtra(SnackBarHelper.SNACK_BAR_MESSAGE);
            boolean showBottom = intent.getBooleanExtra(SnackBarHelper.SNACK_BAR_SHOW_BOTTOM, false);
            if (!TextUtils.isEmpty(message)) {
                // With showBottom the snackbar sits bottom-centre, 50dp above the edge; otherwise
                // it is centred with no margin. An empty message shows nothing.
                SnackbarBuilder.builder(activity, message, SnackbarBuilder.LENGTH_SHORT)
                        .setGravity(showBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                        .margins(0, 0, 0, showBottom ? SnackbarBuilder.dp2px(activity, 50) : 0)
                        .show();
            }
        }
    }
}
