/*
 * Checks that a report saved to ReportDB is found again by type within a time window given in the
 * same millisecond unit as ReportBean.time.
 */
package com.sankuai.xm.monitor.report.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportDBTest {

    @Test
    public void reportsAreFoundBetweenMillisecondTimes() {
        ReportDB db = ReportDB.getInstance();
        // init must run before add and the query, as the singleton needs the application context.
        db.init(RuntimeEnvironment.getApplication());
        long now = 1700000000000L;
        ReportBean bean = new ReportBean();
        bean.type = "ele";
        bean.status = 1;
        bean.time = now;
        db.add(bean);

        // The window runs from one second before to one second after the stored time, measured in
        // milliseconds.
        List<ReportBean> found = db.queryNeedToReportsByTime("ele", now - 1000, now + 1000);

        assertEquals(1, found.size());
        assertEquals(now, found.get(0).time);
    }
}
