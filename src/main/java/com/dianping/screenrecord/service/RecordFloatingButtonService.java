/*
 * Shows a floating record button and updates its elapsed-recording label once a second while the
 * service lives. onCreate starts a Timer whose background ticks post the label update to the main
 * thread. Each start command then creates the button and adds it as an overlay window. onDestroy
 * cancels the timer, stops RecordService and detaches the button, so stopping this service also
 * ends the recording. The static helpers start or stop the service only when RecordUtils reports
 * the opposite state.
 */
package com.dianping.screenrecord.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.FloatingButton;
import com.dianping.screenrecord.widget.RecordButton;
import com.sankuai.common.utils.WindowManagerLayoutParamsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RecordFloatingButtonService extends Service {

    WindowManager windowManager;

    FloatingButton recordButton;

    Timer timer;

    /**
     * Set in onCreate, so the label counts from service creation rather than from when the button
     * appears.
     */
    long startTime;

    @Override
    public void onCreate() {
        super.onCreate();

        startTime = System.currentTimeMillis();
        timer = new Timer();
        // Ticks start immediately and repeat every 1000 ms on the Timer's own thread, until
        // onDestroy cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer starts before onStartCommand creates the button, so early ticks find
                // it null and skip the update.
                if (recordButton != null) {
                    // View updates must run on the main thread, so each tick hands the work to a
                    // Handler on the main looper.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long timeMillis = System.currentTimeMillis();
                            // Sixty-five seconds elapsed, i.e. 65000 ms, turns into "01分05秒".
                            recordButton.setRecordTime(RecordUtils.formattedTimeInChinese(timeMillis - startTime));
                        }
                    });
                }
            }
        },0,1000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingButton();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatingButton() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        recordButton = new RecordButton(getApplicationContext());

        // Unlike the feedback service, a new params object is built on every call, so each button
        // gets its own starting position.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 24) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            WindowManagerLayoutParamsUtil.setType(params, WindowManager.LayoutParams.TYPE_PHONE);
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = FloatingButton.viewWidth;
        params.height = FloatingButton.viewHeight;
        params.x = RecordUtils.getScreenBaseInfo().widthPixels;
        params.y = RecordUtils.getScreenBaseInfo().heightPixels / 2 - FloatingButton.viewHeight / 2;
        recordButton.setParams(params);

        try {
            windowManager.addView(recordButton, params);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            stopSelf();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so no further label updates are posted for a button that is
        // about to be removed.
        if (timer != null) {
            timer.cancel();
        }
        // Ending the floating button ends the recording too; RecordService in turn stops this
        // service from its own onDestroy, and each stop call is guarded by a running check.
        RecordService.stopRecoder(getApplicationContext());
        if (windowManager != null && recordButton != null && recordButton.getParent() != null) {
            windowManager.removeViewImmediate(recordButton);
        }
        super.onDestroy();
    }

    /**
     * Both helpers look up the running state through RecordUtils and only send a stop or start
     * intent when it would change that state.
     */
    public synchronized static void stopFloatingService(Context context) {
        boolean isWork = RecordUtils.isFloatingServiceRunning(context);
        if (isWork) {
            Intent intent = new Intent(context, RecordFloatingButtonService.class);
            context.stopService(intent);
        }
    }

    public synchronized static void startFloatingService(Context context) {
        boolean isWork = RecordUtils.isFloatingServiceRunning(context);
        if (!isWork) {
            Intent intent = new Intent(context, RecordFloatingButtonService.class);
            context.startService(intent);
        }
    }
}
