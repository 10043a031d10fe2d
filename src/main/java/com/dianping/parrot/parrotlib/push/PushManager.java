/*
 * Registers three push command strings with the shared SharkPusher instance, one each for receive,
 * refresh and read notices.
 */
package com.dianping.parrot.parrotlib.push;

public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    public static void init(String cmdReceiveStr, String cmdRefreshStr, String cmdReadStr) {
        SharkPusher.getInstance().registerReceive(cmdReceiveStr);
        SharkPusher.getInstance().registerRefresh(cmdRefreshStr);
        SharkPusher.getInstance().registerRead(cmdReadStr);
    }
}
