/*
 * Each test opens a pay plan through BillPath.plan, may check its totals, then walks the
 * drill-down screens with open and checks the texts captured on each. open asserts the route after
 * every tap, so a wrong route fails at the tap that caused it rather than at a later text check.
 * The returned list is indexed by depth: 0 is the shop list, 1 the order list and, for an income
 * row only, 2 the single order.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settlements of the KTV, 闪惠 and other in-shop products: a pay plan's row opens its shops,
 * a shop its orders and an income order its amounts.
 */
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

    /**
     * Taps the settlement's row, then the first shop and, for income, the first order: the texts
     * of the shops, the orders and the order.
     */
    private static List<List<String>> open(CurrentBillDetail detail, String row) throws Exception {
        List<List<String>> screens = new ArrayList<>();
        AppHost.tap(AppHost.view(detail, row));
        Intent next = AppHost.next();
        assertEquals("dpmer://shanhuishoplist", next.getDataString());
        Activity screen = AppHost.open(new Intent(next));
        // routes[i] is the route expected after the i-th row tap: first the order list, then the
        // order detail.
        String[] routes = {"dpmer://shanhuidetaillist", "dpmer://shanhuibilldetail"};
        // An income row goes two taps below the shop list and any other row one, so the result
        // holds three screens for tuangou_income and two otherwise.
        for (int i = 0; i < (row.equals("tuangou_income") ? 2 : 1); i++) {
            screens.add(AppHost.texts(screen));
            // Passing null for field and value makes tapRow take the first row, so each level
            // follows the first shop or order.
            ListView list = (ListView) screen.findViewById(android.R.id.list);
            BillPath.tapRow(list, null, null);
            next = AppHost.next();
            assertEquals(routes[i], next.getDataString());
            screen = AppHost.open(new Intent(next));
        }
        // Each loop pass records a screen before leaving it, so the last screen opened is captured
        // here.
        screens.add(AppHost.texts(screen));
        return screens;
    }

    @Test
    public void aKtvPlansShopsOrdersAndAnOrderAreShownFromItsRecords() throws Exception {
        CurrentBillDetail detail = BillPath.plan(1, "KTV", State.dated("2026-12-07至2026-12-13"));
        // 1159.00 of income less a 300.00 refund and 100.00 of guarantee returned.
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("759.00", "KTV 收入", "1159.00", "300.00", "100.00")));

        List<List<String>> screens = open(detail, "tuangou_income");
        assertTrue(screens.get(0).contains("花嫁婚纱摄影(徐家汇店)"));
        assertTrue(screens.get(0).contains("KTV 收入1159.00，订单数2张"));
        // Newest first; the refund is another kind.
        assertTrue(screens.get(1).indexOf("7012345602") < screens.get(1).indexOf("7012345601"));
        assertFalse(screens.get(1).contains("7012345603"));
        // For order 7012345602, 500.00 less 25.00 gives 475.00.
        assertTrue(screens.get(2).containsAll(Arrays.asList("7012345602", "500.00", "25.00", "475.00")));

        // The guarantee returned is labelled as returned, not as a refund.
        screens = open(detail, "return_baodi");
        assertTrue(screens.get(0).contains("已归还100.00，订单数1张"));
        // return_baodi stops one level down, so screens.get(1) is the order list, not a single
        // order.
        assertTrue(screens.get(1).contains("已归还100.00元"));
    }

    @Test
    public void aQuickPayOrderIsFoundByItsOrderAndAccount() throws Exception {
        List<List<String>> screens = open(BillPath.plan(0, "闪惠", State.dated("2026-12-14至2026-12-14")), "tuangou_income");
        assertTrue(screens.get(0).contains("闪惠收入1852.20，订单数2张"));
        // 600.00 less 60.00 gives 540.00, and 540.00 less 10.80 gives 529.20; order 8012345602 is
        // the first order row that open taps.
        assertTrue(screens.get(2).containsAll(Arrays.asList("8012345602", "600.00", "60.00", "540.00", "10.80", "529.20")));
    }

    @Test
    public void anInShopOrderShowsWhatWasBoughtAndBothDiscounts() throws Exception {
        List<List<String>> screens = open(BillPath.plan(1, "到店综合", State.dated("2026-12-08至2026-12-14")), "tuangou_income");
        assertTrue(screens.get(0).contains("收入1610.00，订单数2张"));
        assertTrue(screens.get(1).containsAll(Arrays.asList("880402", "化妆造型 1次")));
        // Both discount lines are shown, including the one at 0.00, alongside the 570.00 result.
        assertTrue(screens.get(2).containsAll(Arrays.asList("880402", "化妆造型 1次", "商家优惠", "0.00", "30.00", "570.00")));
    }
}
