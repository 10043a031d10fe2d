/*
 * A Robolectric test of a pay plan's financial adjustments. It opens the first customer's
 * group-buy plan for one week and checks the adjustment figure on the plan. It then opens the
 * adjustment list and checks that the entries run newest first, along with their amounts, deal,
 * time and labels.
 */
package com.dianping.merchant.t.bill.details.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;
import com.dianping.merchant.t.bill.shanhui.activity.CurrentBillDetail;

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
public class FinancialAdjustmentActTest {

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
    public void aPayPlansAdjustmentsAreListedNewestFirst() throws Exception {
        // The range is passed through State.dated, in the same form as the plan's
        // SettleTimeRangeStr row that BillPath.plan looks up.
        CurrentBillDetail detail = BillPath.plan(0, "团购", State.dated("2026-12-01至2026-12-07"));
        assertTrue(AppHost.texts(detail).contains("-80.00"));

        AppHost.tap(AppHost.view(detail, "financial_adjustment"));
        Intent next = AppHost.next();
        assertEquals("dpmer://financialadjustment", next.getDataString());
        // The list screen is opened from a copy of the intent the tap started.
        FinancialAdjustmentAct activity = AppHost.open(new Intent(next));
        List<String> texts = AppHost.texts(activity);
        // Comparing where the two labels first appear checks the order of the entries; the newer
        // one comes first.
        assertTrue(texts.indexOf("平台补贴返还") < texts.indexOf("售后赔付扣款"));
        assertTrue(texts.contains("-100.00"));
        assertTrue(texts.contains("婚纱照全包套餐"));
        assertTrue(texts.contains(State.dated("2026-12-06 09:00")));
        // The subsidy names no deal, so its deal line stays hidden: the label shows once.
        assertEquals(1, texts.stream().filter("套餐名"::equals).count());
        assertFalse(texts.contains("暂无财务调整"));
    }
}
