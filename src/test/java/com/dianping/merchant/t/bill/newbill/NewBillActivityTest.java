package com.dianping.merchant.t.bill.newbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.home.RevenueActivity;
import com.dianping.merchant.t.bill.shanhui.activity.CurrentBillDetail;
import com.dianping.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    /** The bill that the workbench's 账单 opens for an account with the bill module, its first customer picked. */
    public static NewBillActivity open(AppHost host) throws Exception {
        host.server.state().where("modules", "name", "账单").forEach(module -> module.addProperty("open", true));
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "账单");
        NewBillActivity activity = AppHost.open(AppHost.next());
        // Two customers: the picker lists them, and the first is taken.
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup table = (ViewGroup) pop.getContentView().findViewById(activity.getResources()
                .getIdentifier("table_view", "id", activity.getPackageName()));
        table.getChildAt(0).performClick();
        AppHost.settle();
        return activity;
    }

    /** The settlement account that the bill's revenue row opens: row 0 is 团购, row 1 预订. */
    public static RevenueActivity revenue(AppHost host, int row) throws Exception {
        ListView revenue = ((PullToRefreshListView) open(host).getSupportFragmentManager()
                .findFragmentByTag("revenue").getView()).getRefreshableView();
        tapRow(revenue, row);
        return AppHost.open(AppHost.next());
    }

    /** The settlement of a pay plan that a row of the account opens, newest first. */
    public static CurrentBillDetail payPlan(AppHost host, int revenueRow, int row) throws Exception {
        RevenueActivity revenue = revenue(host, revenueRow);
        ListView list = ((PullToRefreshListView) revenue.getSupportFragmentManager().getFragments().get(0).getView()).getRefreshableView();
        tapRow(list, row);
        return AppHost.open(AppHost.next());
    }

    /** Taps a row of the list once it has come from the server. */
    private static void tapRow(ListView list, int row) throws InterruptedException {
        int position = list.getHeaderViewsCount() + row;
        AppHost.await(() -> list.getCount() > position && list.getItemAtPosition(position) instanceof DPObject);
        list.performItemClick(null, position, 0);
    }

    @Test
    public void aCustomerIsPickedAndItsRevenueAndCostsAreShown() throws Exception {
        NewBillActivity activity = open(host);

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("我的钱包"));
        assertTrue(texts.contains("本月已为您节省佣金268.40元"));
        assertTrue(texts.contains("团购"));
        assertTrue(texts.contains("12860.50"));
        assertTrue(texts.contains("预订"));
        assertTrue(texts.contains("4500.00"));

        AppHost.view(activity, "tv_processed").performClick();
        AppHost.settle();
        texts = AppHost.texts(activity);
        assertTrue(texts.contains("旺铺宝（元）"));
        assertTrue(texts.contains("-1980.00"));
        assertTrue(texts.contains("推广通（元）"));

        // A revenue row opens that product's settlement account.
        AppHost.view(activity, "tv_not_processed").performClick();
        AppHost.settle();
        ListView revenue = ((PullToRefreshListView) activity.getSupportFragmentManager()
                .findFragmentByTag("revenue").getView()).getRefreshableView();
        revenue.performItemClick(null, revenue.getHeaderViewsCount(), 0);
        Intent next = AppHost.next();
        assertEquals("dpmer://payment", next.getDataString());
        assertEquals(1, next.getIntExtra("product_code", 0));
        assertEquals(3001, next.getIntExtra("costomer_id", 0));
    }
}
