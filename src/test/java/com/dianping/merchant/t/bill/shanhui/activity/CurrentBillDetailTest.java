package com.dianping.merchant.t.bill.shanhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;
import com.dianping.merchant.t.bill.PaymentProgressActivity;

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
    public void aPayPlansSettlementAndProgressAreShown() throws Exception {
        CurrentBillDetail activity = NewBillActivityTest.payPlan(host, 0, 0);

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.containsAll(Arrays.asList("3200.00", "打款中", "上海花嫁婚纱摄影有限公司",
                "6225 **** **** 1234", "招商银行", "2026-12-08至2026-12-14", "团购收入", "3500.00", "300.00")));
        // Not paid yet: no payment time.
        assertFalse(texts.contains("打款时间"));

        AppHost.view(activity, "payment_layout").performClick();
        Intent next = AppHost.next();
        assertEquals("dpmer://paymentprogress", next.getDataString());
        PaymentProgressActivity progress = AppHost.open(next);
        texts = AppHost.texts(progress);
        assertEquals(Arrays.asList("提交打款申请", "2026-12-15 10:00", "银行处理中", "2026-12-15 10:05", "打款成功"), texts.subList(texts.indexOf("提交打款申请"), texts.size()));
    }
}
