/*
 * Gives activities id-keyed timers and a runtime-permission check. Timers run on a Handler made in
 * onCreate, so they fire on the thread that created the activity. addTimer posts a TimerTask and
 * records it by id, and each run calls the overridable onTimer. deleteTimer and onDestroy stop
 * further runs: the first flags the task, the second clears the whole Handler queue.
 */
package com.sankuai.xm.video;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.sankuai.xm.recorder.VideoLog;

public class BaseActivity extends FragmentActivity {
    /**
     * Holds at most one live task per timer id.
     */
    private SparseArray<TimerTask> mTimers = new SparseArray<TimerTask>();
    private Handler mHandler = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending timer post so no onTimer call arrives after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void addTimer(int timerID, int millsecs, boolean repeated) {
        // If the id is already registered, the call is ignored, so it does not restart or
        // reconfigure the timer.
        if (mTimers.get(timerID) == null) {
            TimerTask task = new TimerTask(this, timerID, millsecs, repeated);
            if (mHandler != null)
                mHandler.postDelayed(task, millsecs);

            mTimers.put(timerID, task);
        }
    }

    /**
     * The flagged task may still be queued; it then runs as a no-op and never reposts.
     */
    public void deleteTimer(int timerID) {
        TimerTask task = mTimers.get(timerID);
        if (task != null) {
            task.cancel();
        }

        mTimers.remove(timerID);
    }

    /**
     * Hook for subclasses; it is called with the id of each timer that fires.
     */
    public void onTimer(int timerID) {
    }

    private class TimerTask implements Runnable {
        private BaseActivity mActivity = null;
        private int mId = 0;
        private int mMillsecs = 0;
        private boolean mRepeated = false;
        private boolean mCancel = false;

        public TimerTask(BaseActivity activity, int timerID, int millsecs, boolean repeated) {
            mActivity = activity;
            mId = timerID;
            mMillsecs = millsecs;
            mRepeated = repeated;
        }

        @Override
        public void run() {
            if (!mCancel) {
                // A one-shot timer is unregistered before its callback, so onTimer may add the
                // same id again.
                if (!mRepeated && mActivity.mTimers.get(mId) == this) {
                    mActivity.mTimers.remove(mId);
                }
                mActivity.onTimer(mId);

                // The delay is counted from the end of the callback. For example, addTimer(7, 500,
                // true) calls onTimer(7) roughly every 500 ms plus the callback's own run time.
                if (mRepeated && mActivity.mHandler != null) {
                    mActivity.mHandler.postDelayed(this, mMillsecs);
                }
            }
        }

        public void cancel() {
            mCancel = true;
        }

    }

    /**
     * Returns true only when every permission is granted.
     */
    public boolean checkSelfPermissions(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                VideoLog.e("BaseActivity.checkSelfPermissions,permission=" + permission);
                // At the first missing permission, the full list is requested and the method
                // returns; the outcome arrives later through the activity's permission-result
                // callback.
                ActivityCompat.requestPermissions(this,
                        permissions,
                        requestCode);
                return false;
            }
        }
        return true;
    }

}
