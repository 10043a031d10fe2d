/*
 * start schedules this service as a job that repeats every 15 minutes and needs some network; stop
 * cancels it by the same JOB_ID. Each run logs a wake-up and calls Push.startPushService with
 * "jobscheduler" as the source.
 */
package com.dianping.base.push.pushservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * A periodic job (API 21 and above) that starts the push service again while a network is there,
 * in case the system stopped it.
 */
@TargetApi(21)
public class PushWakeUpJob extends JobService {

    private static final int JOB_ID = 0x5075;
    /**
     * 15 × 60 × 1000 = 900000 milliseconds.
     */
    private static final long INTERVAL = 15 * 60 * 1000L;

    public static void start(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again with the same JOB_ID replaces the earlier job, so repeated start
            // calls still leave one job.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, PushWakeUpJob.class))
                    .setPeriodic(INTERVAL)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            scheduler.schedule(job);
        } catch (Throwable e) {
            Log.e("PushWakeUpJob", e.toString());
        }
    }

    public static void stop(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(JOB_ID);
        } catch (Throwable e) {
            Log.e("PushWakeUpJob", e.toString());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Push.wakeUpLog(getApplicationContext(), "jobscheduler", StatisticsProtocol.STATE_PUSH_STARTED);
        Push.startPushService(getApplicationContext(), "jobscheduler");
        // False tells the system the work finished on return, since starting the service is all
        // the job does.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted run is not retried early; the periodic schedule
        // continues.
        return false;
    }
}
