/*
 * Robolectric tests of the settlement-account shop picker. The first test opens the picker from
 * the first customer's group-buy revenue and picks settlement shop 1002. It feeds the picker's
 * result back to the revenue screen, then checks that the shop name and balance have switched. The
 * second test opens the picker directly and checks that the search keeps only the matching shop.
 */
package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.archive.DPObject;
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
        RevenueActivity revenue = BillPath.revenue(0, "团购");
        // The balance is shown with a thousands separator.
        assertTrue(AppHost.texts(revenue).contains("12,860.50"));

        AppHost.tap(AppHost.view(revenue, "header_rl_account"));
        Intent pick = AppHost.next();
        assertEquals("dpmer://billshopselect", pick.getDataString());
        // The picker is opened from a copy, and pick is kept as the request passed to
        // receiveResult.
        BillShopSelectActivity picker = AppHost.open(new Intent(pick));
        List<String> texts = AppHost.texts(picker);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Shops in this picker are matched by SettleShopId, not by ShopId.
            if (row instanceof DPObject && ((DPObject) row).getInt("SettleShopId") == 1002) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // The picker finishes as soon as a row is tapped.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results by itself. The picker's result intent is handed to
        // the revenue screen as RESULT_OK for the pick request.
        shadowOf(revenue).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The revenue screen reloads for the picked shop; settle lets that finish before its texts
        // are read.
        AppHost.settle();
        texts = AppHost.texts(revenue);
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));
        assertTrue(texts.contains("1,500.00"));
        assertFalse(texts.contains("12,860.50"));
    }

    @Test
    public void theSearchKeepsTheShopsWhoseNameHoldsTheKey() throws Exception {
        // These extras stand in for the ones the revenue screen passes: the current shop, the
        // customer and the product code.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billshopselect"));
        intent.putExtra("shop_id", 1001);
        intent.putExtra("selected_customer_id", 3001);
        intent.putExtra("product_code", 1);
        BillShopSelectActivity picker = AppHost.open(intent);
        ((EditText) AppHost.view(picker, "search_text")).setText("（徐家汇店）");
        // The filter's effect is read only after settle lets it run.
        AppHost.settle();
        List<String> texts = AppHost.texts(picker);
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));
        assertFalse(texts.contains("花嫁婚纱摄影(人民广场店)"));
    }
}
