package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.newbill.NewBillActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class BillShopSelectActivityTest {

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
    public void theAccountRowPicksAnotherShopsSettlementAccount() throws Exception {
        RevenueActivity revenue = NewBillActivityTest.revenue(host, 0);
        assertTrue(AppHost.texts(revenue).contains("12,860.50"));

        AppHost.view(revenue, "header_rl_account").performClick();
        Intent pick = AppHost.next();
        assertEquals("dpmer://billshopselect", pick.getDataString());
        BillShopSelectActivity picker = AppHost.open(new Intent(pick));
        List<String> texts = AppHost.texts(picker);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && ((DPObject) row).getInt("SettleShopId") == 1002) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(revenue).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle();
        texts = AppHost.texts(revenue);
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));
        assertTrue(texts.contains("1,500.00"));
        assertFalse(texts.contains("12,860.50"));
    }

    @Test
    public void theSearchKeepsTheShopsWhoseNameHoldsTheKey() throws Exception {
        AppHost.view(NewBillActivityTest.revenue(host, 0), "header_rl_account").performClick();
        BillShopSelectActivity picker = AppHost.open(AppHost.next());
        ((EditText) AppHost.view(picker, "search_text")).setText("（徐家汇店）");
        AppHost.settle();
        List<String> texts = AppHost.texts(picker);
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));
        assertFalse(texts.contains("花嫁婚纱摄影(人民广场店)"));
    }
}
