/*
 * Runs scheduled upload jobs for three job ids and finishes each job once its upload reports back
 * or a ten-second timeout fires. onStartJob stores the JobParameters in a map keyed by job id,
 * posts a timeout message to a main-looper handler, and starts reportAll (charging job) or
 * reportHistory (network and quick jobs) with a callback that posts the same message after 500 ms.
 * Whichever message is handled first removes the parameters, cancels the other message and calls
 * jobFinished; the second then finds nothing to finish. onStopJob drops the stored parameters and
 * pending message so a late callback cannot finish a stopped job.
 */
package com.sankuai.xm.monitor.report;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.log.MLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 目前有 wifi 网络联通情况下自动上报 系统jobid 180
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReportService extends JobService {
  /**
   * 充电的
   */
  public static final int JOB_ID_CHARGING = 180;

  /**
   * 启动场景的，无论网络好好，还是坏，只要进来就能上送
   */
  public static final int JOB_ID_NET = 200;
  /**
   * 快速上传数据
   */
  public static final int JOB_ID_QUICK = 190;
  /**
   * Each job id has its own message code, so its timeout and completion messages can be cancelled
   * without touching the other jobs.
   */
  private static final int JOB_MSG_CHARGING = 80;
  private static final int JOB_MSG_QUICK = 90;
  private static final int JOB_MSG_NET = 100;
  private static final int JOB_MSG_SEND = 110;
  private static final int JOB_MSG_SEND_QUICK_JOB = 120;

  /**
   * Milliseconds an upload may take before the job is finished anyway; reportAll() and
   * reportHistory() skip the callback when there is no network or no data, so this is the only way
   * the job ends then.
   */
  private static final long JOB_TIME_OUT = 10 * 1000;
  /**
   * Parameters still waiting for jobFinished; removing an entry doubles as the guard that finishes
   * each started job at most once.
   */
  private ConcurrentHashMap<Integer,JobParameters> map = new ConcurrentHashMap<>();

  @Override
  public boolean onStartJob(final JobParameters jobParameters) {
    MLog.i("ReportService"," report job ReportService onStartJob jobId=" + jobParameters.getJobId());
    if(JOB_ID_CHARGING==jobParameters.getJobId()) {
      ReportTask.IReportCallBack iReportCallBack = new ReportTask.IReportCallBack() {
        @Override
        public void doTaskFinished(boolean isSuccess) {
          MLog.d("ReportService", " report job doTaskFinished onStartJob isSuccess=" + isSuccess + " " + jobParameters.getJobId());
          // 5 * 100 is 500 ms; this posts the same message code as the timeout, so whichever is
          // handled first finishes the job.
          sendMsg(JOB_MSG_CHARGING, 5 * 100);
        }
      };
      //在这启动service 那如果一直没有完成怎么办，需要啊个定时器确认
      sendMsg(JOB_MSG_CHARGING, JOB_TIME_OUT);
      map.put(JOB_ID_CHARGING,jobParameters);
      ReportManager.getInstance().reportAll(iReportCallBack);
    }else if( JOB_ID_NET == jobParameters.getJobId()) {
      ReportTask.IReportCallBack iReportCallBack = new ReportTask.IReportCallBack() {
        @Override
        public void doTaskFinished(boolean isSuccess) {
          MLog.i("ReportService", " report job doTaskFinished onStartJob isSuccess=" + isSuccess + " " + jobParameters.getJobId());
          sendMsg(JOB_MSG_NET, 5 * 100);
        }
      };
      //在这启动service 那如果一直没有完成怎么办，需要啊个定时器确认
      sendMsg(JOB_MSG_NET, JOB_TIME_OUT);
      map.put(JOB_ID_NET,jobParameters);
      ReportManager.getInstance().reportHistory(iReportCallBack);
    }else if( JOB_ID_QUICK == jobParameters.getJobId()) {
      ReportTask.IReportCallBack iReportCallBack = new ReportTask.IReportCallBack() {
        @Override
        public void doTaskFinished(boolean isSuccess) {
          MLog.d("ReportService", " report job doTaskFinished onStartJob isSuccess=" + isSuccess + " " + jobParameters.getJobId());
          sendMsg(JOB_MSG_QUICK, 5 * 100);
        }
      };
      //在这启动service 那如果一直没有完成怎么办，需要啊个定时器确认
      sendMsg(JOB_MSG_QUICK, JOB_TIME_OUT);
      map.put(JOB_ID_QUICK,jobParameters);
      ReportManager.getInstance().reportHistory(iReportCallBack);
    }
    // True tells the system the work goes on after this returns, so the job stays active until
    // jobFinished is called.
    return true;
  }


  /**
   * Bound to the main looper, so the finishing steps below run one at a time on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case JOB_MSG_CHARGING:
          processWifiJob();
          break;
        case JOB_MSG_QUICK:
          processQuickJob();
          break;
        case JOB_MSG_NET:
          processNetJob();
          break;
        case JOB_MSG_SEND:
          //发送定时器，用于定时上送，处于工作的job 还没有结束
          ReportManager.getInstance().startDelayReport();
          break;
        case JOB_MSG_SEND_QUICK_JOB:
          //发送定时器，用于定时上送，处于工作的job 还没有结束
          ReportManager.getInstance().quickReport();
          break;
      }
    }
  };


  /**
   * 处理wifi 场景的上送，数据未发完时保留下次触发上送的条件
   */
  private void processWifiJob() {
    JobParameters jobParametersRemove = map.remove(JOB_ID_CHARGING);
    if(jobParametersRemove!=null) {
      handler.removeMessages(JOB_MSG_CHARGING);
      boolean continueReport = ReportManager.getInstance().isReportContinue();
      // Asks the system to reschedule the charging job when more than 10 rows are still stored.
      jobFinished(jobParametersRemove, continueReport);
    }
  }

  /**
   * 处理网络情况未知的的上送
   */
  private void processNetJob() {
    JobParameters jobParametersRemove = map.remove(JOB_ID_NET);
    if(jobParametersRemove!=null) {
      handler.removeMessages(JOB_MSG_NET);
      boolean continueReport = false;
      // The network job is never rescheduled, however many rows remain.
      jobFinished(jobParametersRemove, continueReport);
    }
  }


  /**
   * 快速上报
   */
  private void processQuickJob() {
    JobParameters jobParametersRemove = map.remove(JOB_ID_QUICK);
    if(jobParametersRemove!=null) {
      handler.removeMessages(JOB_MSG_QUICK);
      boolean isContinueSend = ReportManager.getInstance().isReportContinue();
      // Only on Wi-Fi (type 1) with more than 10 rows left is a quick upload queued 500 ms later;
      // the job itself is not rescheduled.
      if (isContinueSend && NetMonitor.detectNetwork(getApplicationContext()) == 1) {
        //wifi 下数据未发完，延时快速上传剩余数据
        handler.sendEmptyMessageDelayed(JOB_MSG_SEND_QUICK_JOB, 5 * 100);
      }
      boolean continueReport = false;
      jobFinished(jobParametersRemove, continueReport);
    }
  }

  private void sendMsg(int msgType,long time) {
    Message message = new Message();
    message.what = msgType;
    handler.sendMessageDelayed(message, time);
  }


  @Override
  public boolean onStopJob(final JobParameters jobParameters) {
    MLog.i("ReportService"," report job  onStopJob jobId=" + jobParameters.getJobId());
    // The two-argument remove drops the entry only if it still holds these exact parameters.
    map.remove(jobParameters.getJobId(), jobParameters);
    switch (jobParameters.getJobId()){
      case JOB_ID_CHARGING:
        handler.removeMessages(JOB_MSG_CHARGING);
        break;
      case JOB_ID_QUICK:
        handler.removeMessages(JOB_MSG_QUICK);
        break;
      case JOB_ID_NET:
        handler.removeMessages(JOB_MSG_NET);
        break;
    }

    // False asks the system not to reschedule the stopped job.
    return false;
  }
}
