package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;
import com.dianping.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class RevenueActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theProductsAccountAndPayPlansAreShown() throws Exception {
        RevenueActivity activity = NewBillActivityTest.revenue(host, 0);

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("12,860.50"));
        assertTrue(texts.contains("3,200.00"));
        assertTrue(texts.contains("T+1 自主提现"));
        assertTrue(texts.contains("收款人 上海花嫁婚纱摄影有限公司"));
        assertTrue(texts.contains("申请提现"));
        assertTrue(texts.indexOf("2026-12-08至2026-12-14") < texts.indexOf("2026-12-01至2026-12-07"));
        assertTrue(texts.contains("打款中"));

        // A pay plan opens its settlement detail.
        ListView list = ((PullToRefreshListView) activity.getSupportFragmentManager().getFragments().get(0).getView()).getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = AppHost.next();
        assertEquals("dpmer://shanhuicurrentbilldetail", next.getDataString());
        assertEquals(17477249, ((DPObject) next.getParcelableExtra("PayPlanDo")).getInt("PayPlanId"));
        assertEquals(1, next.getIntExtra("type", 0));
    }
}
