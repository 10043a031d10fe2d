// Stand-in for the Xiaomi push SDK: the message service component that Push enables on MIUI. Nothing is delivered to it.
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushMessageHandler extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
