// Stand-in for the Huawei push SDK: the receiver base that HWPushMessageReceiver extends; see PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
