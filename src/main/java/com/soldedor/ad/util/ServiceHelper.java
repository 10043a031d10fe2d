package com.soldedor.ad.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the ad resource service. It runs as a plain background service; starting it is refused
 * silently where the system does not allow background services.
 */
public class ServiceHelper {

    public static void startService(Context context, Intent intent) {
        if (context == null || intent == null) return;
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // background start not allowed; the resources stay as they are
        }
    }

    /**
     * The service needs no foreground notification here.
     */
    public static void startForeground(Service service) {
    }
}
