/*
 * Converts a key of type KN and a parameter of type P into a ReportBean.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.monitor.report.db.ReportBean;

interface ReportHandler<KN, P> {

    ReportBean converToReportBean(KN key, P param);

}
