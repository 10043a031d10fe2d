/*
 * Signs in to a fresh AppHost, opens the first customer's bill, switches to the cost tab and taps
 * its first expense row. The tap must start the expenses-detail route. That intent is then opened
 * as a CostDetailActivity, whose texts must include the status, amount, order number, product
 * label and the pay-time line built through State.dated. The host is started in setUp and stopped
 * in tearDown, so each test begins from a new host.
 */
package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;
import com.dianping.merchant.t.bill.newbill.NewBillActivity;

import localserver.State;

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
        NewBillActivity bill = BillPath.bill(0);
        // The cost list is reached only after tapping tv_processed; BillPath.list then looks it up
        // by the "cost" key.
        AppHost.tap(AppHost.view(bill, "tv_processed"));

        // The newest expense is the first row, once the rows have come.
        BillPath.tapRow(BillPath.list(bill, "cost"), null, null);
        // AppHost.next gives the intent the tap started, so its route is checked before anything
        // is opened.
        Intent next = AppHost.next();
        assertEquals("dpmer://expensesdetail", next.getDataString());

        CostDetailActivity activity = AppHost.open(next);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("等待支付"));
        assertTrue(texts.contains("1980.00"));
        assertTrue(texts.contains("1038013602"));
        assertTrue(texts.contains("旺铺宝"));
        assertTrue(texts.contains(State.dated("支付时间：2026-12-12 11:20")));
    }
}
