package com.dianping.debug;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The debug window of debug builds: a small "Debug" button over the screens that opens the debug
 * panel (dpmer://debug). It is shown only when the app may draw over other apps.
 */
public class DebugWindowService extends Service {

    /**
     * Null while nothing is shown; this also keeps a later start from adding a second button.
     */
    private TextView button;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before Android 6.0 overlay permission is granted at install, so only newer versions
        // check canDrawOverlays; without it the start does nothing.
        if (button == null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            button = new TextView(this);
            button.setText("Debug");
            button.setTextColor(0xFFFFFFFF);
            button.setBackgroundColor(0xAA000000);
            button.setPadding(16, 8, 16, 8);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent debug = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"));
                    // Needed because the activity is started from a service rather than from an
                    // activity.
                    debug.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(debug);
                }
            });
            // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; FLAG_NOT_FOCUSABLE
            // leaves key input with the app beneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, lp);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the view ends the overlay window so the button does not outlive the service.
        if (button != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
            button = null;
        }
        super.onDestroy();
    }
}
