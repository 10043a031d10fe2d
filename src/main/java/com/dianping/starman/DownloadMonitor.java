/*
 * A lazily created singleton that turns download and dispatcher events into log lines. Each print
 * method builds its text only when StarmanConfig.getDebug() is true and sends it to the project's
 * own Log helper. log() always forwards to that helper, and in debug mode also writes to
 * android.util.Log under the "starman_monitor" tag. Apart from the instance field, it keeps no
 * state.
 */
package com.dianping.starman;

import android.util.Log;

import com.dianping.starman.action.DownloadMonitorAction;

public class DownloadMonitor implements DownloadMonitorAction {

    private static volatile DownloadMonitor mDownloadMonitor;

    private final static String LOG_TAG = "starman_monitor";

    private DownloadMonitor() {

    }

    /**
     * Double-checked locking on the volatile field creates a single instance.
     */
    public static DownloadMonitor instance() {
        if(mDownloadMonitor == null) {
            synchronized(DownloadMonitor.class ) {
                if(mDownloadMonitor == null) {
                    mDownloadMonitor = new DownloadMonitor();
                }
            }
        }
        return mDownloadMonitor;
    }

    /**
     * The content reaches the project Log helper on every call, while logcat gets a copy only in
     * debug mode.
     */
    public void log(String content) {
        if(StarmanConfig.getDebug()) {
            Log.d(LOG_TAG, content);

        }
        com.dianping.starman.util.Log.d(content);
    }

    @Override
    public void printfDownloadTaskSuccess(String url, int code, int interval, long contentLength, Throwable e) {
        if(StarmanConfig.getDebug()) {
            StringBuilder stringBuilder = new StringBuilder("taskResult success > ");

            stringBuilder.append("url : ").append(url)
                    .append(" | ").append("code : ").append(code)
                    .append(" | ").append("interval : ").append(interval)
                    .append(" | ").append("contentLength : ").append(contentLength);

            if(e != null)
                stringBuilder.append(" | \n").append(e.getMessage());

            String strValue = stringBuilder.toString();

            com.dianping.starman.util.Log.d(strValue);

            if(e != null) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void printfDownloadTaskFail(String url, int code, int interval, long contentLength, Throwable e) {
        if(StarmanConfig.getDebug()) {
            StringBuilder stringBuilder = new StringBuilder("taskResult fail > ");

            stringBuilder.append("url : ").append(url)
                    .append(" | ").append("code : ").append(code)
                    .append(" | ").append("interval : ").append(interval)
                    .append(" | ").append("contentLength : ").append(contentLength);

            if(e != null)
                stringBuilder.append(" | \n").append(e.getMessage());

            String strValue = stringBuilder.toString();

            com.dianping.starman.util.Log.d(strValue);

            if(e != null) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void printfDownloadDispatcherStatus(String tag, int readyQueue, int syncQueue, int runningQueue,
            int activityThread, int threadFlag) {
        if(StarmanConfig.getDebug()) {
            String strValue = "dispatcherStatus " + tag + "> readyQueue : " + readyQueue + " syncQueue : " + syncQueue + " runningQueue : " + runningQueue + " activityThread : " + activityThread + " threadFlag : " + threadFlag;
            com.dianping.starman.util.Log.d(strValue);
        }
    }
}
