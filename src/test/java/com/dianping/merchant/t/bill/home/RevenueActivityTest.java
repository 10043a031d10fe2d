/*
 * Opens the revenue account for the first customer's product named in BillPath.revenue. It checks
 * the shop name, balance figures, withdrawal plan, payee line, withdraw button and a pay plan
 * being paid, and that pay plans are listed newest range first. It then renders the header at a
 * 320dp width and requires each of four amount views to fit on one line within its own width.
 * Last, a pay plan row must start the settlement-detail route, carrying the tapped plan and type
 * 1.
 */
package com.dianping.merchant.t.bill.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dianping.archive.DPObject;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "w320dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevenueActivityTest {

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
    public void theProductsAccountAndPayPlansAreShown() throws Exception {
        RevenueActivity activity = BillPath.revenue(0, "团购");

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("12,860.50"));
        assertTrue(texts.contains("3,200.00"));
        assertTrue(texts.contains("T+1 自主提现"));
        assertTrue(texts.contains("收款人 上海花嫁婚纱摄影有限公司"));
        assertTrue(texts.contains("申请提现"));
        // The later week range must appear before the earlier one in the texts, so plans run
        // newest first.
        assertTrue(texts.indexOf(State.dated("2026-12-08至2026-12-14")) < texts.indexOf(State.dated("2026-12-01至2026-12-07")));
        assertTrue(texts.contains("打款中"));
        // The plan being paid, summed from its records, is the amount being paid.
        assertTrue(texts.contains("2,760.00"));
        // Each amount shows whole, on one line, on a narrow screen.
        AppHost.screenshot(activity, "bill-header");
        // A line count of 1 rules out wrapping, and getLineMax(0) no wider than the view rules out
        // one long line being clipped.
        for (String amount : new String[]{"header_account_balance", "header_confirmed_money", "header_not_confirmed_money", "header_paying_money"}) {
            TextView view = (TextView) AppHost.view(activity, amount);
            assertEquals(view.getText() + " wraps", 1, view.getLineCount());
            assertTrue(view.getText() + " is cut", view.getLayout().getLineMax(0) <= view.getWidth());
        }

        // A pay plan opens its settlement detail.
        BillPath.tapRow(BillPath.list(activity, null), "SettleTimeRangeStr", State.dated("2026-12-08至2026-12-14"));
        Intent next = AppHost.next();
        assertEquals("dpmer://shanhuicurrentbilldetail", next.getDataString());
        // The extra is a DPObject parcelable; its PayPlanId of 17477249 ties the opened detail to
        // the tapped row.
        assertEquals(17477249, ((DPObject) next.getParcelableExtra("PayPlanDo")).getInt("PayPlanId"));
        assertEquals(1, next.getIntExtra("type", 0));
    }
}
