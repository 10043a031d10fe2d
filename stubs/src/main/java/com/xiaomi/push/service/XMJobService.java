// Stand-in for the Xiaomi push SDK: the service component that Push enables on MIUI. No Xiaomi push connection is made.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMJobService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
