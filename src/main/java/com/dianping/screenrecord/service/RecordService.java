/*
 * Records the screen to a video file through a MediaProjection mirrored into a MediaRecorder
 * surface. onStartCommand reads the projection result and video size from the start intent,
 * prepares the recorder, creates the virtual display, starts recording and then starts the
 * floating button service. A one-second timer started in onCreate stops the service once ten
 * minutes have passed, then shows a toast and opens the upload screen through a view intent.
 * onDestroy stops the floating button service and releases the recorder, virtual display and
 * projection in that order, ignoring any failure.
 */
package com.dianping.screenrecord.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.screenrecord.util.RecordUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MediaProjection and its manager only exist from Lollipop on.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordService extends Service{

    private String TAG = "RecordService";

    private MediaProjection mediaProjection;

    private MediaRecorder mediaRecorder;

    private VirtualDisplay virtualDisplay;

    private MediaProjectionManager projectionManager;

    /**
     * resultCode, resultData, width, height and dpi are filled from the start intent before any
     * recording object is built.
     */
    private int resultCode;

    private Intent resultData;

    private int width;

    private int height;

    private int dpi;

    Timer timer;

    long startTime;



    @Override
    public void onCreate() {
        super.onCreate();

        startTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // The limit is 10 * 60 * 1000 = 600000 ms since onCreate; the check runs on every
                // one-second tick.
                if ((System.currentTimeMillis() - startTime) > 10 * 60 * 1000) {
                    // Stops the service first, then posts the toast and the upload intent 200 ms
                    // later on the main looper; the intent needs FLAG_ACTIVITY_NEW_TASK because it
                    // is started from the application, not an activity.
                    RecordService.this.stopSelf();

                    Handler handler = new Handler(getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "录屏时间超过10分钟,即将关闭录屏", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://uploadrecord"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DPApplication.instance().startActivity(intent);
                        }
                    },200);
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

        try {
            // Missing extras fall back to 720x1080 and a dpi of -1; resultCode and resultData are
            // passed straight to getMediaProjection.
            resultCode = intent.getIntExtra("resultCode", -1);
            resultData = intent.getParcelableExtra("resultData");
            width = intent.getIntExtra("width", 720);
            height = intent.getIntExtra("height", 1080);
            dpi = intent.getIntExtra("dpi", -1);

            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);

            mediaRecorder = new MediaRecorder();
            // Order matters: the recorder must be prepared before its surface is handed to the
            // virtual display, and start comes only once frames can flow into that surface.
            initRecorder();
            createVirtualDisplay();
            mediaRecorder.start();
            // The floating button starts only after recording has begun, so a failure above never
            // shows it.
            RecordFloatingButtonService.startFloatingService(getApplicationContext());
        } catch (Exception e) {
            // Any failure during setup shows a toast and stops the service, and onDestroy then
            // releases whatever was already created.
            Toast.makeText(getApplicationContext(), "录屏发生异常", Toast.LENGTH_SHORT).show();
            stopSelf();
        }

        // START_STICKY lets the system restart the service with a null intent, and the first
        // getIntExtra call then throws, which goes to the catch above and stops the service.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so the time limit can't call stopSelf again during
        // teardown.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        RecordFloatingButtonService.stopFloatingService(DPApplication.instance());
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when no valid data was captured; it is
                    // swallowed so reset and release still run.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {

                }
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            // Released after the recorder, and the projection is stopped last.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 创建VirtualDisplay
     */
    private void createVirtualDisplay() {
        // AUTO_MIRROR copies the main screen into the recorder's surface at the size and dpi read
        // from the intent.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(),
                null, null);
    }

    /**
     * 初始化MediaRecorder
     *
     * @throws Exception
     */
    private void initRecorder() throws Exception {
        // The surface source and the output format are set before the size, encoder, bitrate and
        // frame rate, and prepare comes last, as MediaRecorder requires.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The file name is fixed, so each recording overwrites the previous file in the save
        // directory.
        mediaRecorder.setOutputFile(RecordUtils.getSaveDirectory() + "MerchantFeekBack.mp4");
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 5 * 1024 * 1024 gives 5242880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);

        mediaRecorder.prepare();
    }

    /**
     * 录屏服务未运行时启动录屏
     *
     * @param context
     */
    public synchronized static void startRecord(Context context, Intent record) {
        boolean isWork = RecordUtils.isRecordServiceRunning(context);
        if (!isWork) {
            context.startService(record);
        }
    }

    /**
     * 停止录屏检测
     *
     * @param context
     */
    public synchronized static void stopRecoder(Context context) {
        boolean isWork = RecordUtils.isRecordServiceRunning(context);
        if (isWork) {
            Intent serviceIntent = new Intent(context, RecordService.class);
            context.stopService(serviceIntent);
        }
    }

}
