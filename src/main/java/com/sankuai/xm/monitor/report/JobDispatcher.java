/*
 * Schedules reporting through the platform JobScheduler with three job ids, all targeting
 * ReportService. Job 180 waits for charging, device idle and an unmetered network; job 200 runs
 * after a delay given by the caller on any network; job 190 is a quick report between two and
 * three minutes out. The scheduler is looked up in the constructor and again lazily by
 * checkSchedulerNull, and jobs 200 and 190 are scheduled only when no job with the same id is
 * pending. dispatch runs the upload itself as a ReportTask on queue thread 22, and stop sets
 * isStop and cancels all three jobs.
 */
package com.sankuai.xm.monitor.report;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JobDispatcher {

    private static final String TAG = JobDispatcher.class.getSimpleName();

    private JobScheduler jobScheduler;

    private Context context;

    private ReportManager reportManager;

    private volatile boolean isStop = false;

    /**
     * Elapsed-realtime of the last startSheduleNetJob call that got past the throttle; 0 means
     * none yet.
     */
    private volatile long lastCheckTime = 0;

    public JobDispatcher(final Context context, ReportManager reportManager) {
        this.reportManager = reportManager;
        this.context = context;
        isStop = false;
        init();
    }

    private void init() {
        MLog.d(TAG, " report job init ");
        if (context != null) {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
    }

    /**
     * 开启充电和wifi的定时上报任务
     */
    protected void startSheduleChargingAndWifiJob() {
        MLog.i(TAG, " report  job scheduleChargingAndWifiJob ");
        if (!isStop && !checkSchedulerNull()) {
            ComponentName mComponentName = new ComponentName(context, ReportService.class);
            // No deadline is set, so the job waits until charging, idle and unmetered network all
            // hold, at least 15 s after scheduling. Scheduling an id that already exists replaces
            // that job.
            JobInfo.Builder builder = new JobInfo.Builder(180, mComponentName);
            builder.setRequiresCharging(true);
            builder.setRequiresDeviceIdle(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            builder.setMinimumLatency(15 * 1000);
            int i = jobScheduler.schedule(builder.build());
            MLog.i(TAG, " report  job scheduleChargingAndWifiJob " + i);
        }
    }

    /**
     * 开启有网络的定时上报任务
     */
    protected void startSheduleNetJob(long time) {
        MLog.i(TAG, " report job startSheduleNetJob ");
        if(context == null) {
            MLog.i(TAG, " report job startSheduleNetJob context is null ");
            return;
        }
        if (!isStop) {
            // Calls within 3 s of the last accepted one are dropped, whatever their time. Example:
            // accepted at 10000 ms elapsed, a call at 12500 ms returns because 2500 <= 3000;
            // dropped calls don't move lastCheckTime.
            if (lastCheckTime != 0) {
                long curTime = SystemClock.elapsedRealtime();
                if (curTime - lastCheckTime <= 3 * 1000) {
                    return;
                }
            }
            lastCheckTime = SystemClock.elapsedRealtime();
            // While job 200 is pending its delay is kept and a new time is ignored until the job
            // runs or is cancelled.
            if (!checkJobPedding(200)) {
                if (checkSchedulerNull()) {
                    MLog.i(TAG, " report job startSheduleNetJob checkSchedulerNull true ");
                } else {
                    ComponentName mComponentName = new ComponentName(context, ReportService.class);
                    JobInfo.Builder builder = new JobInfo.Builder(200, mComponentName);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                    builder.setMinimumLatency(time);
                    // The deadline is 300 s past the minimum latency. With time 60000 the job may
                    // run from 60 s after scheduling and runs by 360 s at the latest, even if no
                    // network is available.
                    builder.setOverrideDeadline(300 * 1000 + time);
                    int i = jobScheduler.schedule(builder.build());
                    MLog.i(TAG, " report job startSheduleNetJob " + i);
                }
            } else {
                MLog.i(TAG, " report job startSheduleNetJob is alreardy run");
            }
        }
    }

    public void dispatch(List<ReportBean> reportBeanList, ReportTask.IReportCallBack iReportCallBack) {
        MLog.d(TAG, " report job dispatch reportBeanList size=" + (reportBeanList != null ? reportBeanList.size() : 0) + " isStop=" + isStop);
        if (!isStop) {
            ReportTask reportTask = new ReportTask(reportBeanList);
            reportTask.setIReportCallBack(iReportCallBack);
            ThreadPoolScheduler.getInstance().runOnQueueThread(22, reportTask);
        }
    }

    public void quickReport() {
        MLog.i(TAG, " report job quickReport");
        // Unlike startSheduleNetJob there is no time throttle. The pending check alone stops a
        // waiting job 190 from being rescheduled, which would reset its latency.
        if (!isStop && !checkSchedulerNull() && !checkJobPedding(190)) {
            ComponentName mComponentName = new ComponentName(context, ReportService.class);
            JobInfo.Builder builder = new JobInfo.Builder(190, mComponentName);
            builder.setRequiredNetworkType(3);
            builder.setMinimumLatency(120 * 1000);
            builder.setOverrideDeadline(3 * 60 * 1000);
            int i = jobScheduler.schedule(builder.build());
            MLog.i(TAG, " report job quickReport " + i);
        }
    }

    /**
     * Retries the system-service lookup when init got none; returns true only when the scheduler
     * is still unavailable.
     */
    private boolean checkSchedulerNull() {
        if (null == jobScheduler) {
            if (context != null) {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (null == jobScheduler) {
                    MLog.i(TAG, " report job jobScheduler is null");
                }
            }
        }
        return null == jobScheduler;
    }

    /**
     * Scans this app's pending jobs for the id; an unavailable scheduler or a null list counts as
     * not pending.
     */
    private boolean checkJobPedding(int id) {
        boolean flag = false;
        if (!checkSchedulerNull()) {
            List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
            int size = jobInfos != null ? jobInfos.size() : 0;
            for (int i = 0; i < size; i++) {
                JobInfo jobInfo = jobInfos.get(i);
                if (jobInfo.getId() == id) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void stop() {
        MLog.i(TAG, " report job stop job ");
        isStop = true;
        // If the scheduler was never obtained, no job was scheduled through it, so there is
        // nothing to cancel.
        if (jobScheduler != null) {
            jobScheduler.cancel(180);
            jobScheduler.cancel(200);
            jobScheduler.cancel(190);
        }
    }

}
