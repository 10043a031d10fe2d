// Stand-in for the OPPO push SDK: the registration callback given to PushManager.register.
package com.coloros.mcssdk.callback;

public interface PushCallback {

    void onRegister(int responseCode, String registerId);
}
