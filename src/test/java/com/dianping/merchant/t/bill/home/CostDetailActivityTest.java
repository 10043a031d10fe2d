package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;
import com.dianping.merchant.t.bill.newbill.NewBillActivity;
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
public class CostDetailActivityTest {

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
    public void anExpenseOfTheCostTabOpensItsDetail() throws Exception {
        NewBillActivity bill = NewBillActivityTest.open(host);
        AppHost.view(bill, "tv_processed").performClick();
        AppHost.settle();

        // The newest expense is the first row.
        ListView costs = ((PullToRefreshListView) bill.getSupportFragmentManager()
                .findFragmentByTag("cost").getView()).getRefreshableView();
        costs.performItemClick(null, costs.getHeaderViewsCount(), 0);
        Intent next = AppHost.next();
        assertEquals("dpmer://expensesdetail", next.getDataString());

        CostDetailActivity activity = AppHost.open(next);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("等待支付"));
        assertTrue(texts.contains("1980.00"));
        assertTrue(texts.contains("1038013602"));
        assertTrue(texts.contains("旺铺宝"));
        assertTrue(texts.contains("支付时间：2026-12-12 11:20"));
    }
}
