/*
 * Stores monitoring reports in a database and decides when to hand them to a ReportDispatcher for
 * upload. report() saves each bean on queue thread 22 and, by its priority, dispatches it at once,
 * schedules a delayed batch upload, or only stores it. reportAll() and reportHistory() later pull
 * pending rows, trim them to the upload size limit, mark them with status 5 and dispatch them with
 * a callback. ReportTask reports the outcome back through removeToDB() or updateFail(). Inserts,
 * removals, failure updates and the query-and-mark blocks all lock the manager's own monitor, and
 * nothing is uploaded until init() has created the dispatcher and stored a context.
 */
package com.sankuai.xm.monitor.report;

import android.content.Context;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.monitor.report.db.ReportDB;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportManager {

    private static final String TAG = "ReportManager";

    /**
     * 上送数据减速过滤范围定义
     */

    private static final long WIFI_TIME = 4*60*1000;
    private static final long MOBLIE_TIME = 5*60*1000;

    /**
     * Delay handed to the dispatcher's startDelayReport; it starts at five minutes and
     * reportHistory() rewrites it to WIFI_TIME (four minutes) on network type 1 and to MOBLIE_TIME
     * otherwise.
     */
    private long delayTime = MOBLIE_TIME;

    /**
     * Added to today's date in days, so the purge removes reports from before the moment seven
     * days prior to init().
     */
    private static final int MAX_OUT_OF_DAY = -7;
    /**
     * Upper bound for priorities that schedule a delayed upload in report(); beans at 30 or above
     * are only stored.
     */
    public static final int REPORT_MIN = 30;

    /**
     * 20~ 流量上报的数据
     */
    public static final int REPORT_TRAFFIC = 20;

    /**
     * 19~ 移动网路上报的数据和 REPORT_WIIF 一起上传
     */
    public static final int REPORT_MOBILE = 19;

    /**
     * 21～重要调试数据 有消息导致的延时上传
     */
    public static final int REPORT_LOW = 21;

    /**
     * 11~30 消息导致的延时上传
     */
    public static final int REPORT_NORMAL = 11;

    /**
     * 8~ 流量上报，实时上报
     */
    public static final int REPORT_REALTIME = 8;

    /**
     * 3： 9以下 优先处理上传的数据，只要有网络就需要上传，并且实时上传的
     */
    public static final int REPORT_ERROR = 3;
    /**
     * Falls in the 21 to 29 band, so report() treats it like REPORT_LOW and only schedules a
     * delayed upload.
     */
    public static final int REPORT_WIFI = 28;
    /**
     * 1： 有网络，不等wifi，如果失败，等到wifi
     */
    public static final int REPORT_HEIGH = 1;
    /**
     * 单次上传数据的总大小上限
     */
    private static final int LIMIT_SIZE = 300 * 1024;
    /**
     * Application context, or null before init(), after release() or when init() got null; while
     * it is null reportAll() and reportHistory() only log.
     */
    private Context context;
    /**
     * Created in init() and cleared by release(); every upload path checks it for null first, so
     * while it is null reports are only stored.
     */
    private ReportDispatcher reportDispatcher;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and once, when getInstance() first touches
     * this nested class.
     */
    private static class ReportManangerHolder {
        private static ReportManager INSTANCE = new ReportManager();
    }

    private ReportManager() {
        MLog.d(TAG," report ReportManager");
    }

    public static ReportManager getInstance() {
        return ReportManangerHolder.INSTANCE;
    }

    public void init(Context context) {
        MLog.i(TAG," report ReportManager init");
        this.context = context != null ? context.getApplicationContext() : null;
        try {
            // The dispatcher gets the context argument as passed, not the application context kept
            // above. If this or the database init throws, the rest of init() is skipped and the
            // exception is only printed.
            reportDispatcher = new ReportDispatcher(context, this);
            ReportDB.getInstance().init(context);
            // Runs after the database init because both the purge and the quick report work on
            // stored rows.
            checkAndReportHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void report(final ReportBean reportBean) {
        if (reportBean != null) {
            MLog.d(TAG, "report name=" + reportBean.name + " priority=" + reportBean.priority);
        }

        ThreadPoolScheduler.getInstance().runOnQueueThread(22, new Runnable() {
            @Override
            public void run() {
                saveToDB(reportBean);
                // Read once into a local so a release() that nulls the field cannot leave it null
                // between the check and the dispatch.
                ReportDispatcher dispatcher = reportDispatcher;
                if (dispatcher == null) {
                    return;
                }

                // Priorities below 11 (REPORT_HEIGH 1, REPORT_ERROR 3, REPORT_REALTIME 8) go out
                // at once as a one-item batch; 20 triggers nothing here; 11 to 19 and 21 to 29
                // schedule a delayed batch; 30 and above are only stored. For example, priority 19
                // (REPORT_MOBILE) takes the third branch.
                if (reportBean.priority < REPORT_NORMAL) {
                    List<ReportBean> reportBeans = new ArrayList<>();
                    reportBeans.add(reportBean);
                    checkAndResize(reportBeans);
                    // No callback is passed, so nothing is notified when this single-bean upload
                    // finishes.
                    dispatcher.dispatch(reportBeans, null);
                } else if (reportBean.priority == REPORT_TRAFFIC) {
                    //流量上报的数据不在此触发上传
                } else if (reportBean.priority < REPORT_LOW) {
                    //消息导致的上传
                    dispatcher.startDelayReport(delayTime);
                } else if (reportBean.priority < REPORT_MIN) {
                    //消息导致的上传,低优先级
                    dispatcher.startDelayReport(delayTime);
                }
            }
        });
    }

    /**
     * Shares the manager monitor with the removal, failure and batch query blocks, so an insert
     * never lands between a query and its status update.
     */
    private void saveToDB(ReportBean reportBean) {
        synchronized (ReportManager.this) {
            ReportDB.getInstance().add(reportBean);
        }
    }

    void removeToDB(List<ReportBean> reportBeans) {
        MLog.i(TAG,"report removeToDB ");
        synchronized (ReportManager.this) {
            ReportDB.getInstance().deleteReports(reportBeans);
        }
    }


    /**
     * Marks the rows with status 10 after an upload that did not succeed; unlike removeToDB it
     * keeps them stored.
     */
    void updateFail(List<ReportBean> reportBeans) {
        MLog.i(TAG,"report updateFail ");
        synchronized (ReportManager.this) {
            ReportDB.getInstance().updateReportStatus(reportBeans, 10);
        }
    }

    private void checkAndReportHistory() {
        //delete out of date report
        checkAndDeleteOutOfDate();
        //report
        quickReport();
    }

    protected void quickReport() {
        if (reportDispatcher != null) {
            reportDispatcher.quickReport();
        }
    }

    private void checkAndDeleteOutOfDate() {
        MLog.d(TAG, "report checkAndDeleteOutOfDate ");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, MAX_OUT_OF_DAY);
        // The cutoff is taken on the caller's thread when init() runs, not when the queued task
        // executes; init at noon on the 10th gives noon on the 3rd.
        final long timeMillis = calendar.getTimeInMillis();
        ThreadPoolScheduler.getInstance().runOnQueueThread(22, new Runnable() {
            @Override
            public void run() {
                synchronized (ReportManager.this) {
                    ReportDB.getInstance().deleteReportFromTime(null, timeMillis);
                }
            }
        });

    }

    /**
     * Uploads all pending rows whatever the network type, as long as some network exists; with no
     * context or no network it only logs and never calls the callback, so callers need their own
     * timeout.
     */
    void reportAll(final ReportTask.IReportCallBack iReportCallBack) {
        if(context != null && NetMonitor.hasNetwork(context)) {
            ThreadPoolScheduler.getInstance().runOnQueueThread(22, new Runnable() {
                @Override
                public void run() {
                    //查询所有可以上传的上传
                    List<ReportBean> reportBeanList = null;
                    synchronized (ReportManager.this) {
                        // Query, trim and status change happen in one locked block, so no insert,
                        // delete or failure update from this class can fall between them.
                        reportBeanList = ReportDB.getInstance().queryAllNeedToReports();
                        if (reportBeanList != null && !reportBeanList.isEmpty()) {
                            checkAndResize(reportBeanList);
                            ReportDB.getInstance().updateReportStatus(reportBeanList, 5);
                        }

                        MLog.i(TAG, " report reportAll = delayTime=" + delayTime + " reportBeanList size=" + ((reportBeanList != null) ? reportBeanList.size() : null));
                    }

                    if (reportBeanList != null && !reportBeanList.isEmpty()) {
                        //分发到各个不同的上报机制
                        if (reportDispatcher != null) {
                            reportDispatcher.dispatch(reportBeanList, iReportCallBack);
                            // Also schedules a delayed report with the current delayTime, which
                            // reportHistory() does not do after its dispatch.
                            reportDispatcher.startDelayReport(delayTime);
                        }
                    } else {
                        MLog.i(TAG, "report reportAll no data ");
                    }
                }
            });
        }else{
            MLog.i(TAG, "report reportAll not net");
        }
    }
    /**
     * 数据大小会受限server 限流策略，需要针对于总的大小进行修正
     * 修正总大小 LIMIT ,如果当前批量大小大于LIMIT ,找到可用于上传的最后索引，超出的部分从本次上传列表中移除
     */
    private void checkAndResize(List<ReportBean> reportBeans) {
        // Sizes are the character lengths of value, checked against LIMIT_SIZE (300*1024 =
        // 307200). When the total passes the limit at index k, i becomes k-1 and the list is cut
        // after i. If the first of several rows overflows, i is -1 and the list stays as it is.
        // A lone row over the limit is deleted from the database.
        int size = reportBeans.size();
        int i = 0;
        int totle = 0;
        ReportBean reportBean;
        for (i = 0; i < size; i++) {
            reportBean = reportBeans.get(i);
            if (reportBean != null && reportBean.value != null) {
                totle += reportBean.value.length();
            }
            if (totle > LIMIT_SIZE) {
                i--;
                break;
            }
        }
        // If the sum never passes the limit the list is left untouched. Example: values of 200000,
        // 150000 and 50000 characters reach 350000 at index 1, so i becomes 0 and entries 1 and 2
        // are cleared, leaving a 200000-character batch.
        if (totle > LIMIT_SIZE) {
            MLog.i(TAG, "report  checkAndResize totle size=" + totle + ",index i=" + i + ",size=" + size);
            // The row is deleted from the database but stays in the list passed in.
            if (size == 1) {
                //只有一条，足够大，所以需要删除
                removeToDB(reportBeans);
            } else if (i >= 0 && i < size) {
                //移除超出大小的部分
                reportBeans.subList(i + 1, size).clear();
            }
        }

    }

    /**
     * Schedules a delayed upload with the current delayTime; ReportService calls it from its
     * handler.
     */
    public void startDelayReport() {
        //延迟上传，避免多次收集情况的时候多次上送
        MLog.i(TAG, "report startSheduleNetJob reportDispatcher not null ? " + (reportDispatcher != null));
        if (reportDispatcher != null) {
            reportDispatcher.startDelayReport(delayTime);
        }
    }

    /**
     * On network type 1 it takes every pending row and sets delayTime to four minutes; on type 0
     * it only resets delayTime to five minutes and uploads nothing; any other type queries by
     * priority with "ele", 1 and REPORT_TRAFFIC. The callback reaches the dispatcher only when
     * rows were found, so on every other path it is never called.
     */
    void reportHistory(final ReportTask.IReportCallBack iReportCallBack) {
        if(context != null && NetMonitor.hasNetwork(context)) {
            ThreadPoolScheduler.getInstance().runOnQueueThread(22, new Runnable() {
                @Override
                public void run() {
                    //查询所有可以上传的上传
                    List<ReportBean> reportBeanList = null;
                    // The network type is read outside the lock; delayTime is written inside it.
                    int net = NetMonitor.detectNetwork(context);
                    synchronized (ReportManager.this) {
                        switch (net) {
                            case 1:
                                //wifi
                                delayTime = WIFI_TIME;
                                reportBeanList = ReportDB.getInstance().queryAllNeedToReports();
                                break;
                            case 0:
                                delayTime = MOBLIE_TIME;
                                break;
                            default:
                                //移动2g/3g
                                delayTime = MOBLIE_TIME;
                                reportBeanList = ReportDB.getInstance().queryNeedToReportsByPriority("ele", 1, REPORT_TRAFFIC);
                                break;
                        }

                        if (reportBeanList != null && !reportBeanList.isEmpty()) {
                            checkAndResize(reportBeanList);
                            ReportDB.getInstance().updateReportStatus(reportBeanList, 5);
                        }

                        MLog.i(TAG, " report reportHistory net=" + net + " delayTime=" + delayTime + " reportBeanList size=" + ((reportBeanList != null) ? reportBeanList.size() : null));
                    }

                    if (reportBeanList != null && !reportBeanList.isEmpty()) {
                        //分发到各个不同的上报机制
                        if (reportDispatcher != null) {
                            reportDispatcher.dispatch(reportBeanList, iReportCallBack);
                        }
                    } else {
                        MLog.i(TAG, "report reportHistory no data ");
                    }
                }
            });
        }else{
            MLog.i(TAG, "report reportHistory not net");
        }
    }

    /**
     * True when more than 10 rows remain: 11 gives true, 10 gives false. ReportService uses it to
     * decide whether the charging job is rescheduled and whether a quick upload follows.
     */
    public boolean isReportContinue() {
        int count = ReportDB.getInstance().getReportCount();
        //还没有全部发完，则等待下一次继续补发
        MLog.i(TAG, "report isReportContinue count=" + count);
        return count > 10;
    }

    /**
     * Runs on the caller's thread, without the manager monitor or queue thread 22.
     */
    public void clearReportData() {
        MLog.i(TAG, "report clearReportData ");
        ReportDB.getInstance().deleteAllReports();
    }

    /**
     * Afterwards report() stops after saving and reportAll()/reportHistory() only log, until
     * init() is called again.
     */
    public void release() {
        MLog.i(TAG,"report release ");
        if(reportDispatcher!=null){
            reportDispatcher.stop();
        }
        context = null;
        reportDispatcher = null;
        ReportDB.getInstance().close();
    }
}
