/*
 * Starts a service in the way that fits the platform version and lets a service move itself to the
 * foreground. On API 26 and later, startService defers startForegroundService until the caller's
 * message queue is idle. The service started that way then calls startForeground, which posts a
 * blank notification on a channel named after its class.
 */
package com.dianping.util;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

public class ServiceForegroundHelper {

    /**
     * One fixed notification id is shared by every service that goes through startForeground.
     */
    private static final int FOREGROUND_SERVICE_NOTIFICATION_ID = -37201;

    /**
     * On API 26+ starts the service as a foreground service once the current thread's queue is idle;
     * below that starts it normally.
     *
     * @param context
     * @param serviceIntent
     */
    public static void startService(@NonNull final Context context, @NonNull final Intent serviceIntent) {
        if (context == null || serviceIntent == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getMainLooper();
            // The idle handler is added to the calling thread's queue, so the caller needs a
            // Looper.
            MessageQueue idleQueue = Looper.myQueue();
            idleQueue.addIdleHandler(new MessageQueue.IdleHandler() {
                public boolean queueIdle() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    }
                    // Returning false removes the handler after it has run once.
                    return false;
                }
            });
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void startForeground(@NonNull Service service) {
        try {
            if (service != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification.Builder nBuilder = new Notification.Builder(service,
                            "default_dp_" + service.getClass().getSimpleName()).setContentTitle("").setContentText("");
                    final Notification notification = nBuilder.build();
                    service.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
