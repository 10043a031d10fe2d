/*
 * Drives reporting with a handler on the main looper. dispatch runs a ReportTask on the
 * scheduler's queue thread 22, while two delayed messages trigger ReportManager.reportHistory.
 * MSG_LOOPER is a one-shot timer armed by sendMsg. MSG_REPORT repeats every 10 seconds while the
 * manager says reporting should continue and the network check returns 1; otherwise it hands back
 * to startDelayReport. The volatile isStop flag, once set by stop, drops queued messages and
 * blocks new dispatches and message handling.
 */
package com.sankuai.xm.monitor.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.List;

class HandlerDispatcher {

    private static final String TAG = HandlerDispatcher.class.getSimpleName();

    private Context context;

    private ReportManager reportManager;

    private volatile boolean isStop = false;

    public HandlerDispatcher(final Context context, ReportManager reportManager) {
        this.reportManager = reportManager;
        this.context = context;
        isStop = false;
    }

    /**
     * A null list is still wrapped in a task; only the log line treats it as size 0.
     */
    public void dispatch(List<ReportBean> reportBeanList, ReportTask.IReportCallBack iReportCallBack) {
        MLog.d(TAG, " report dispatch reportBeanList size=" + (reportBeanList != null ? reportBeanList.size() : 0) + " isStop=" + isStop);
        if (!isStop) {
            ReportTask reportTask = new ReportTask(reportBeanList);
            reportTask.setIReportCallBack(iReportCallBack);
            ThreadPoolScheduler.getInstance().runOnQueueThread(22, reportTask);
        }
    }

    private static final int MSG_LOOPER = 30;
    private static final int MSG_REPORT = 50;

    /**
     * 定时时间
     */
    private long looperTime = 0;

    /**
     * 是否正在发送定时消息
     */
    private volatile boolean isSending = false;
    /**
     * 唤醒定时传送
     *
     * @param time
     */
    void sendMsg(long time) {
        MLog.i(TAG, " report sendMsg time=" + time);
        // Set before posting, so setTimeAndSendMsg won't post again until MSG_LOOPER is handled
        // and clears the flag.
        isSending = true;
        // Removing first keeps a single pending timer, so a new call restarts the delay instead of
        // adding a second trigger.
        handler.removeMessages(MSG_LOOPER);
        handler.sendEmptyMessageDelayed(MSG_LOOPER, time);
    }

    void setTimeAndSendMsg(long time) {
        MLog.d(TAG, " report setTimeAndSendMsg isStop=" + isStop + " time= " + time + " isSending=" + isSending + " " + (time == looperTime));
        // Posts only when no timer is pending. If one is pending with a different time, only the
        // stored time changes and the pending delay stays. Example: with a 60000 ms timer pending,
        // a call with 30000 stores 30000, but the trigger still comes 60000 ms after the earlier
        // post.
        if (time != looperTime || !isSending) {
            if (isSending) {
                looperTime = time;
            } else {
                looperTime = time;
                sendMsg(looperTime);
            }
        }
    }

    void setLooperTime(long time) {
        looperTime = time;
    }

    boolean isStop() {
        return isStop;
    }

    void stop() {
        MLog.i(TAG, " report stop ");
        isStop = true;
        // Both message kinds are cleared, so a stopped dispatcher starts no further round;
        // callbacks already in flight check isStop again.
        handler.removeMessages(MSG_LOOPER);
        handler.removeMessages(MSG_REPORT);
    }

    /**
     * Bound to the main looper, so handleMessage and the flag changes it makes run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOOPER: {
                    MLog.i(TAG, " report handleMessage MSG_LOOPER isStop=" + isStop);
                    if (!isStop) {
                        // Cleared before reporting so that the next setTimeAndSendMsg call can arm
                        // a fresh timer.
                        isSending = false;
                        if (null != reportManager) {
                            reportManager.reportHistory(new ReportTask.IReportCallBack() {
                                @Override
                                public void doTaskFinished(boolean isSuccess) {
                                    if (isStop) {

                                    }
                                }
                            });
                        }
                    }
                }
                break;
                case MSG_REPORT: {
                    MLog.i(TAG, " report handleMessage MSG_REPORT isStop=" + isStop);
                    if (!isStop) {
                        if (null != reportManager) {
                            reportManager.reportHistory(new ReportTask.IReportCallBack() {
                                @Override
                                public void doTaskFinished(boolean isSuccess) {
                                    if (!isStop) {
                                        // The next round is posted only after this one finishes,
                                        // so rounds don't overlap; the context check guards the
                                        // network query.
                                        if (null != context && ReportManager.getInstance().isReportContinue() && NetMonitor.detectNetwork(context) == 1) {
                                            handler.sendEmptyMessageDelayed(MSG_REPORT, 10000);
                                        } else {
                                            if (null != context) {
                                                // Reached when the manager stops continuing or the
                                                // network check isn't 1, falling back to the
                                                // manager's delayed schedule.
                                                ReportManager.getInstance().startDelayReport();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Pending MSG_REPORT messages are not removed first, so repeated calls can queue several
     * rounds.
     */
    public void quickReport() {
        handler.sendEmptyMessageDelayed(MSG_REPORT, 10000);
    }
}
