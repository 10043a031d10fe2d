/*
 * Schedules a repeating wake-up alarm and, on each tick, fires registered poll callbacks once
 * their own number of ticks has passed. The constructor, reached only through getInstance,
 * registers a receiver for the poll action, stores the shared fetcher and starts the alarm. Each
 * broadcast holds a partial wake lock, then returns early if the SharkPush tunnel reports a
 * positive status. Otherwise it runs every PollWrapper in the shared map. Each wrapper counts
 * ticks against the interval the fetcher gives for its key.
 */
package com.meituan.android.common.horn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.sharkpush.SharkPush;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class HornAlarmManager {

    private static final String POLL_ACTION = "com.meituan.android.common.horn.horn_poll";

    private static HornFetcher fetcher;

    private static final Map<String, PollWrapper> mPollWrapper = new ConcurrentHashMap<String, PollWrapper>();

    private static volatile HornAlarmManager mHornAlarmManager = null;

    /**
     * A null callback or empty key is ignored; reusing a key replaces its wrapper, which resets
     * that key's tick count to zero.
     */
    void optPollCallback(String horn, MsgCallback callback) {
        try {
            if (callback != null && !TextUtils.isEmpty(horn)) {
                mPollWrapper.put(horn, new PollWrapper(horn, callback));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Lazy singleton: only the context from the first call is kept, and later contexts are
     * ignored.
     */
    static synchronized HornAlarmManager getInstance(Context context) {
        if (mHornAlarmManager == null) {
            mHornAlarmManager = new HornAlarmManager(context);
        }
        return mHornAlarmManager;
    }

    private Context mContext;

    private HornAlarmManager(Context context) {
        mContext = context;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(POLL_ACTION);
        context.registerReceiver(alarmReceiver, filter);
        fetcher = HornFetcher.getInstance(mContext, null);
        Intent pollIntent = new Intent(POLL_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, pollIntent, 0);
        // The first alarm is due at the current elapsed time, then every 60000 ms, and it wakes
        // the device if asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), 1000 * 60, pi);
    }

    private class AlarmReceiver extends BroadcastReceiver {

        private PowerManager.WakeLock mWakeLock;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                acquireLock();
                if (intent != null) {
                    String action = intent.getAction();
                    Logw.d("HORN_DEBUG", "action:" + action);

                }
                try {
                    int sahrkStatus = SharkPush.tunnelStatus();
                    // A positive status skips the whole tick for every key, so no counters advance
                    // while the tunnel is up.
                    if (sahrkStatus > 0) {
                        return;//shark push正常，不走定时轮询接口
                    }
                } catch (Exception e) {
                    //do nothing
                }


                // Iterating a ConcurrentHashMap tolerates optPollCallback adding keys during the
                // loop.
                Set<Map.Entry<String, PollWrapper>> entrys = mPollWrapper.entrySet();
                for (Map.Entry<String, PollWrapper> entry : entrys) {
                    entry.getValue().run();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the lock is dropped after both the early return and any
                // exception.
                releaseLock();
            }
        }

        private void acquireLock() {
            if (mWakeLock == null) {
                mWakeLock = ((PowerManager) mContext
                        .getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushService");
            }
            // The isHeld check keeps the lock acquired only once per tick, so one release frees
            // it.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }

        private void releaseLock() {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }
    }

    private static class PollWrapper {
        /**
         * Alarm ticks counted since this key's last callback.
         */
        private int mCount = 0;
        private String mType;
        private MsgCallback mCallback;

        PollWrapper(String type, MsgCallback callback) {
            mType = type;
            mCallback = callback;
        }

        void run() {
            int interval = fetcher.obtainPollDuration(mType);
            // With interval 5, the callback fires on every fifth tick, about every five minutes;
            // an interval of 0 or less short-circuits, so the count never moves.
            if (interval > 0 && ++mCount >= interval) {
                mCount = 0;
                if (mCallback != null) {
                    mCallback.MsgArrives(0, "", new HashMap<String, String>());//直接给出回调
                }
            }
        }
    }
}
