package com.dianping.merchant.t.bill.newbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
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

    @Test
    public void aCustomerIsPickedAndItsRevenueAndCostsAreShown() throws Exception {
        NewBillActivity activity = AppHost.open("dpmer://billmainentry");
        // Two customers: the picker lists them, and the first is taken.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup table = (ViewGroup) pop.getContentView().findViewById(activity.getResources()
                .getIdentifier("table_view", "id", activity.getPackageName()));
        table.getChildAt(0).performClick();
        AppHost.settle();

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
