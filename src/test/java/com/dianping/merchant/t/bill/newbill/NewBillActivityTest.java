/*
 * Checks the bill home for the first of two customers: the wallet header, the saved-commission
 * line and each revenue product with its amount. It then opens the cost tab and checks its items,
 * and finally taps a revenue row and checks the payment route with its product code and customer
 * id. Texts can arrive after the activity opens, so each tab switch is followed by AppHost.waitFor
 * on the expected texts before asserting.
 */
package com.dianping.merchant.t.bill.newbill;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class NewBillActivityTest {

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
    public void theBillTileShowsAPickedCustomersRevenueAndCosts() throws Exception {
        // Two customers: the picker lists them, and the first is taken.
        NewBillActivity activity = BillPath.bill(0);
        List<String> shown = Arrays.asList("我的钱包", "本月已为您节省佣金268.40元", "团购", "12860.50", "预订", "4500.00", "闪惠");
        AppHost.waitFor(() -> AppHost.texts(activity).containsAll(shown));
        List<String> texts = AppHost.texts(activity);
        // Passing the whole texts list as the message shows everything on screen when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(shown));

        AppHost.tap(AppHost.view(activity, "tv_processed"));
        AppHost.waitFor(() -> AppHost.texts(activity).contains("推广通（元）"));
        texts = AppHost.texts(activity);
        assertTrue(texts.contains("旺铺宝（元）"));
        assertTrue(texts.contains("-1980.00"));
        assertTrue(texts.contains("推广通（元）"));

        // A revenue row opens that product's settlement account.
        AppHost.tap(AppHost.view(activity, "tv_not_processed"));
        BillPath.tapRow(BillPath.list(activity, "revenue"), "ProductName", "团购");
        Intent next = AppHost.next();
        assertEquals("dpmer://payment", next.getDataString());
        assertEquals(1, next.getIntExtra("product_code", 0));
        // The key is costomer_id exactly as written; any other spelling makes getIntExtra return
        // the default 0 and fail against 3001.
        assertEquals(3001, next.getIntExtra("costomer_id", 0));
    }
}
