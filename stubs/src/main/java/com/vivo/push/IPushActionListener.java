// Stand-in for the vivo push SDK: the result callback of PushClient.turnOnPush.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
