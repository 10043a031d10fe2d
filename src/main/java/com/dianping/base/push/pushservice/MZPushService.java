package com.dianping.base.push.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Meizu channel's service component, turned on with MZPushReceiver on Meizu phones. The
 * messages themselves reach MZPushReceiver, so it has nothing to run.
 */
public class MZPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
