/*
 * Fans out text messages from the native side: notify logs each one, then hands it to every
 * listener in the shared static list, in the order they were added. A listener added twice is
 * called twice per message, and removeListener drops only its first entry.
 */
package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.util.ArrayList;

public class LogInfoProvider {

    private static final String TAG = "LogInfoProvider ";
    private static ArrayList<Listener> listeners = new ArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notify(String info) {
        MegrezLogUtils.d(TAG + "native notify log from native:" + info);
        for (Listener listener : listeners) {
            listener.onNewInfoGot(info);
        }
    }

    public interface Listener{
        void onNewInfoGot(String info);
    }
}
