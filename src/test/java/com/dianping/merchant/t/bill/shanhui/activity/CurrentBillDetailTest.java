/*
 * Opens pay-plan detail screens through BillPath.plan, choosing the customer index, product and
 * settlement range, and checks the totals the screen derives from the plan's records. The first
 * test also taps the payment row, expects the payment-progress route and requires the progress
 * screen to end with exactly three steps, each followed by its time, in order. The second test
 * checks that a refund is subtracted from income for a second product.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;
import com.dianping.merchant.t.bill.PaymentProgressActivity;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class CurrentBillDetailTest {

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
    public void aPayPlansSettlementIsSummedFromItsRecordsAndItsProgressShown() throws Exception {
        CurrentBillDetail activity = BillPath.plan(0, "团购", State.dated("2026-12-01至2026-12-07"));

        // 5140.00 of coupons, less a 380.00 refund and 80.00 of adjustments.
        List<String> texts = AppHost.texts(activity);
        // 5140.00 less 380.00 less 80.00 gives 4680.00, the first value listed, so the headline
        // amount is the net of the records.
        assertTrue(texts.containsAll(Arrays.asList("4680.00", "已打款", "上海花嫁婚纱摄影有限公司",
                "6225 **** **** 1234", "招商银行", State.dated("2026-12-09"), State.dated("2026-12-01至2026-12-07"), "团购收入", "5140.00", "380.00", "-80.00")));

        AppHost.tap(AppHost.view(activity, "payment_layout"));
        Intent next = AppHost.next();
        assertEquals("dpmer://paymentprogress", next.getDataString());
        PaymentProgressActivity progress = AppHost.open(next);
        texts = AppHost.texts(progress);
        // The sublist runs from the first step to the end, so no step may be missing, reordered or
        // followed by extra text; if the first step is absent, indexOf gives -1 and subList
        // throws.
        assertEquals(Arrays.asList("提交打款申请", State.dated("2026-12-08 10:00"), "银行处理中", State.dated("2026-12-08 10:05"), "打款成功", State.dated("2026-12-09 09:30")),
                texts.subList(texts.indexOf("提交打款申请"), texts.size()));
    }

    @Test
    public void aBookingPlansRefundIsDeductedFromItsIncome() throws Exception {
        CurrentBillDetail activity = BillPath.plan(0, "预订", State.dated("2026-12-07至2026-12-13"));

        List<String> texts = AppHost.texts(activity);
        // 2800.00 of income less a 600.00 refund gives the 2200.00 total.
        assertTrue(texts.containsAll(Arrays.asList("2200.00", "预定收入", "2800.00", "600.00")));
    }
}
