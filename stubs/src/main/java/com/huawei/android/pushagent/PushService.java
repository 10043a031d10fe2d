// Stand-in for the Huawei push SDK: the service component that Push enables on EMUI. No Huawei push connection is made.
package com.huawei.android.pushagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
