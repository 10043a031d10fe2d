/*
 * Starts a service and promotes it to the foreground in a way that fits the platform level and the
 * Push settings. startService uses startForegroundService only on API 26+ when Push.closeBG is
 * false and Push.target is at least 26. startForeground checks the same condition on API 26+, so a
 * service launched that way also posts the foreground notification the platform expects.
 * stopForeground leaves the foreground state and removes that notification.
 */
package com.dianping.base.push.pushservice.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushNotificationHelper;

public class ServiceForegroundHelper {

    private final static String CHANNEL_ID = "pushbg";

    private final static int FOREGROUND_SERVICE_NOTIFICATION_ID = -37201;

    public static void startService(@NonNull Context context, @NonNull Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if ((Build.VERSION.SDK_INT >= 26) && !Push.closeBG && Push.target >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startForeground(@NonNull Service service) {
        try {
            if (service == null) {
                return;
            }

            String brand = Build.BRAND.toLowerCase();
            int os = Build.VERSION.SDK_INT;
            // Coolpad or vivo devices on API 21 or 22, and Huawei ROMs on API 24, never enter the
            // foreground state.
            if (((brand.contains("coolpad") || brand.contains("vivo")) && (os == 21 || os == 22))
                    || (os == 24 && ROMUtils.isHuawei())) {
                return;
            }

            if (Build.VERSION.SDK_INT < 18) {

                service.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, PushNotificationHelper.createEmptyNotification(service, CHANNEL_ID, false));

            } else if (Build.VERSION.SDK_INT >= 26) {

                if (!Push.closeBG && Push.target >= 26) {
                    // The silent channel is created here only on MIUI or Sony ROMs, with
                    // IMPORTANCE_NONE and no sound.
                    if (ROMUtils.isMIUI() || ROMUtils.isX("SONY")) {
                        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            NotificationChannel mChannel =
                                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
                            mChannel.setSound(null, null);
                            notificationManager.createNotificationChannel(mChannel);
                        }
                    }
                    service.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, PushNotificationHelper.createEmptyNotification(service, CHANNEL_ID, true));
                }

            } else {
                service.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, PushNotificationHelper.createEmptyNotification(service, CHANNEL_ID, false));
            }
        } catch (Throwable ignored) {
        }
    }

    public static void stopForeground(@NonNull Service service) {
        if (service == null) {
            return;
        }
        // Passing true also removes the notification posted by startForeground.
        service.stopForeground(true);
    }
}
