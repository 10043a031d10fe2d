/*
 * A Robolectric test of a pay plan's group-buy income summary and the screens below it. The
 * summary groups the income by deal and by shop. Tapping a deal lists its coupons, and tapping a
 * coupon opens its order. Each step opens the intent the tap started, from a copy.
 */
package com.dianping.merchant.t.bill.details.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import java.util.Arrays;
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
    public void theIncomeIsSummedByDealAndByShopAndATappedGroupListsItsCoupons() throws Exception {
        CurrentBillDetail detail = BillPath.plan(0, "团购", State.dated("2026-12-08至2026-12-14"));
        AppHost.tap(AppHost.view(detail, "tuangou_income"));
        Intent next = AppHost.next();
        assertEquals("dpmer://summarylist", next.getDataString());
        SummaryAct activity = AppHost.open(new Intent(next));
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("婚纱照全包套餐"));
        // The two groupings hold the same income: 2000.00 + 1140.00 and 2760.00 + 380.00 both come
        // to 3140.00.
        assertTrue(texts.contains("共1笔，合计2000.00元"));
        assertTrue(texts.contains("单人写真套餐"));
        assertTrue(texts.contains("共3笔，合计1140.00元"));
        // The second tab sums the same income by shop.
        assertTrue(texts.contains("共3笔，合计2760.00元"));
        assertTrue(texts.contains("共1笔，合计380.00元"));

        // The tapped deal's coupons: the first row is the first deal.
        BillPath.tapRow(BillPath.list(activity, null), "DealName", "婚纱照全包套餐");
        next = AppHost.next();
        assertEquals("dpmer://billdetaill", next.getDataString());
        BillDetailAct coupons = AppHost.open(new Intent(next));
        // The coupon list's title is the tapped deal's name.
        assertEquals("婚纱照全包套餐", coupons.getTitle().toString());
        texts = AppHost.texts(coupons);
        assertTrue(texts.containsAll(Arrays.asList("3234560201", "2000.00", "门店名", "花嫁婚纱摄影(人民广场店)", State.dated("2026-12-09 13:00"))));
        // The other coupon in this plan belongs to another deal, so it is not listed here.
        assertFalse(texts.contains("3234560202"));

        // A coupon opens its order: deal, price, commission and settled amount.
        ListView list = BillPath.list(coupons, null);
        // The coupon row is found by its text, using the local row helper, not by a field of its
        // item.
        AppHost.tap(row(list, "3234560201"));
        next = AppHost.next();
        assertEquals("dpmer://tuanorderdetails", next.getDataString());
        // The order's texts are joined into one string, so each value can be searched for across
        // all labels; on failure, the message is the whole order.
        String order = String.join("\n", AppHost.texts((Activity) AppHost.open(new Intent(next))));
        // The settled amount is the price minus the commission: 2199.00 - 199.00 = 2000.00.
        assertTrue(order, order.contains("3234560201") && order.contains("3101") && order.contains("2199.00")
                && order.contains("199.00") && order.contains("2000.00"));
    }

    /** The list's shown row that holds the text. */
    private static View row(ListView list, String text) {
        // Only child views are searched, so the row must be laid out on screen. Unlike
        // BillPath.row, this helper does not wait for rows to load.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure names the missing text, for example "no row 3234560201".
        throw new AssertionError("no row " + text);
    }
}
