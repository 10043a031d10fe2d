package com.dianping.merchant.t.bill.details.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;
import com.dianping.merchant.t.bill.shanhui.activity.CurrentBillDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class SummaryActTest {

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
    public void theIncomeIsSummedByDealAndByShop() throws Exception {
        CurrentBillDetail detail = NewBillActivityTest.payPlan(host, 0, 0);

        AppHost.view(detail, "tuangou_income").performClick();
        Intent next = AppHost.next();
        assertEquals("dpmer://summarylist", next.getDataString());
        SummaryAct activity = AppHost.open(new Intent(next));
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("婚纱照全包套餐"));
        assertTrue(texts.contains("共1笔，合计2000.00元"));
        assertTrue(texts.contains("单人写真套餐"));
        assertTrue(texts.contains("共2笔，合计1500.00元"));
        // The second tab sums the same income by shop.
        assertTrue(texts.contains("共2笔，合计3000.00元"));
        assertTrue(texts.contains("共1笔，合计500.00元"));
        // The refund is another kind and is not summed with the income.
        assertFalse(texts.contains("共1笔，合计300.00元"));
    }
}
