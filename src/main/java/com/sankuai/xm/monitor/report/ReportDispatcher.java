/*
 * Sends each call to either the job-based or the handler-based dispatcher. On API level 21 and
 * above, when jobDispatcher is set, the delayed start, dispatch, stop and quick report go to it;
 * otherwise they go to handlerDispatcher. The constructor creates only the handler dispatcher, and
 * jobDispatcher is a package-visible field that starts null.
 */
package com.sankuai.xm.monitor.report;

import android.content.Context;
import android.os.Build;

import com.sankuai.xm.monitor.report.db.ReportBean;

import java.util.List;

class ReportDispatcher {

    /**
     * Every method checks this first; while it is null, all calls fall to handlerDispatcher
     * whatever the API level.
     */
    JobDispatcher jobDispatcher;
    HandlerDispatcher handlerDispatcher;

    public ReportDispatcher(Context context, ReportManager reportManager) {
        handlerDispatcher = new HandlerDispatcher(context, reportManager);
    }

    /**
     * The time is a delay in milliseconds on both paths: a minimum job latency on one, a message
     * delay on the other.
     */
    void startDelayReport(long time) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != jobDispatcher) {
            jobDispatcher.startSheduleNetJob(time);
        } else {
            if (null != handlerDispatcher) {
                handlerDispatcher.setTimeAndSendMsg(time);
            }
        }
    }


    void dispatch(List<ReportBean> reportBeanList, ReportTask.IReportCallBack callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != jobDispatcher) {
            jobDispatcher.dispatch(reportBeanList, callBack);
        } else {
            if (null != handlerDispatcher) {
                handlerDispatcher.dispatch(reportBeanList, callBack);
            }
        }
    }

    /**
     * Stops only the dispatcher chosen now; the other one, if it exists, keeps its pending
     * messages or jobs.
     */
    void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != jobDispatcher) {
            jobDispatcher.stop();
        } else {
            if (null != handlerDispatcher) {
                handlerDispatcher.stop();
            }
        }
    }

    public void quickReport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != jobDispatcher) {
            jobDispatcher.quickReport();
        } else {
            if (null != handlerDispatcher) {
                handlerDispatcher.quickReport();
            }
        }
    }

}
