package com.dianping.merchant.t.bill.shanhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
public class ShopListTest {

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

    /** Taps the list's first row that holds data. */
    private static void tapFirstRow(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DPObject) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void aBookingIncomeOpensItsShopsOrdersAndAnOrdersDetail() throws Exception {
        CurrentBillDetail detail = NewBillActivityTest.payPlan(host, 1, 0);
        AppHost.view(detail, "tuangou_income").performClick();
        Intent next = AppHost.next();
        assertEquals("dpmer://shanhuishoplist", next.getDataString());

        ShopList shops = AppHost.open(new Intent(next));
        List<String> texts = AppHost.texts(shops);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.stream().anyMatch(t -> t.contains("2800.00") && t.contains("订单数2张")));

        tapFirstRow((ListView) shops.findViewById(android.R.id.list));
        next = AppHost.next();
        assertEquals("dpmer://shanhuidetaillist", next.getDataString());
        DetailList orders = AppHost.open(new Intent(next));
        texts = AppHost.texts(orders);
        assertTrue(texts.indexOf("6012345679") < texts.indexOf("6012345678"));
        // The refund is another kind and is not listed with the income.
        assertFalse(texts.contains("6012345680"));

        tapFirstRow((ListView) orders.findViewById(android.R.id.list));
        next = AppHost.next();
        assertEquals("dpmer://shanhuibilldetail", next.getDataString());
        BillDetail bill = AppHost.open(new Intent(next));
        texts = AppHost.texts(bill);
        assertTrue(texts.contains("6012345679"));
        assertTrue(texts.contains("1150.00"));
        assertTrue(texts.contains("1090.00"));
        assertTrue(texts.contains("到店加购相册"));
    }
}
