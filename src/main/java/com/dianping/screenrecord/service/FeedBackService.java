/*
 * Shows a floating feedback button as an overlay window over other apps for as long as the service
 * runs. Each start command builds a new button and adds it through the WindowManager with layout
 * params kept in a static field. If the overlay can't be added, the service shows a toast, clears
 * the feedback-open flag in RecordUtils and stops itself. onDestroy removes the button only if it
 * is still attached. The static helpers start or stop the service only after checking RecordUtils
 * to see whether it is already running.
 */
package com.dianping.screenrecord.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.FeedBackButton;
import com.dianping.screenrecord.widget.FloatingButton;
import com.sankuai.common.utils.WindowManagerLayoutParamsUtil;

public class FeedBackService extends Service {

    /**
     * windowManager and feedbackButton are set in showFeedBackButton and read again in onDestroy
     * to detach the overlay.
     */
    WindowManager windowManager;

    FloatingButton feedbackButton;

    /**
     * Static, so it outlives any one service instance: it is built once per process and reused by
     * every later start.
     */
    private static WindowManager.LayoutParams params;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds and adds a fresh button, so only the guarded
        // startFeedbackButtonService path keeps a second copy from being added while one is
        // showing.
        showFeedBackButton();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFeedBackButton() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        feedbackButton = new FeedBackButton(getApplicationContext());

        // Only the first call in the process fills the params; later calls reuse that same object
        // with whatever values it then holds.
        if (params == null) {
            params = new WindowManager.LayoutParams();
            // The window type depends on the API level: TYPE_TOAST for 19 to 24 inclusive,
            // TYPE_APPLICATION_OVERLAY for 26 and above, TYPE_PHONE otherwise. A failing addView
            // is handled below.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 24) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                WindowManagerLayoutParamsUtil.setType(params, WindowManager.LayoutParams.TYPE_PHONE);
            }
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.START | Gravity.TOP;
            // FLAG_NOT_TOUCH_MODAL passes touches outside the button to the windows behind it, and
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.width = FloatingButton.viewWidth;
            params.height = FloatingButton.viewHeight;
            params.x = RecordUtils.getScreenBaseInfo().widthPixels;
            // Centers the button vertically, e.g. a 1920 px tall screen and a 100 px button give y
            // = 960 - 50 = 910.
            params.y = RecordUtils.getScreenBaseInfo().heightPixels / 2 - FloatingButton.viewHeight / 2;
        }
        feedbackButton.setParams(params);

        try {
            windowManager.addView(feedbackButton, params);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            RecordUtils.setIsFeedbackOpen(false);
            stopSelf();
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Removal is skipped when addView failed, because then the button has no parent.
        if (windowManager != null && feedbackButton != null && feedbackButton.getParent() != null) {
            windowManager.removeViewImmediate(feedbackButton);
        }
        super.onDestroy();
    }

    /**
     * Sends the stop intent only if the service is listed as running, and is synchronized on the
     * class together with the start helper.
     */
    public synchronized static void stopFeedbackButtonService(Context context) {
        boolean isWork = RecordUtils.isFeedbackServiceRunning(context);
        if (isWork) {
            Intent intent = new Intent(context, FeedBackService.class);
            context.stopService(intent);
        }
    }

    public synchronized static void startFeedbackButtonService(Context context) {
        boolean isWork = RecordUtils.isFeedbackServiceRunning(context);
        if (!isWork) {
            Intent intent = new Intent(context, FeedBackService.class);
            context.startService(intent);
        }
    }

}
