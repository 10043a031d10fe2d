/*
 * Taps the saved-commission header on the first customer's bill, checks that it starts the
 * save-commission route and opens that intent as SaveCommissionDetailActivity. The detail must
 * list each shop and product with this month's saving and its current reduction tier, and a 190.00
 * saving must not appear.
 */
package com.dianping.merchant.t.bill.newbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class SaveCommissionDetailActivityTest {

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
    public void theSavedCommissionLineOpensThisMonthsReductionsPerShop() throws Exception {
        NewBillActivity bill = BillPath.bill(0);

        AppHost.tap(AppHost.view(bill, "header_content_container"));
        Intent next = AppHost.next();
        assertEquals("dpmer://savecommission", next.getDataString());
        // A copy of the started intent is opened, leaving the recorded one unchanged.
        SaveCommissionDetailActivity activity = AppHost.open(new Intent(next));
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店) 团购"));
        assertTrue(texts.contains("本月已节省佣金218.40元"));
        assertTrue(texts.contains("当前减免档位:第2档 减1%"));
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店) 预订"));
        assertTrue(texts.contains("当前减免档位:第1档 减0.5%"));
        assertFalse(texts.contains("本月已节省佣金190.00元"));
    }
}
