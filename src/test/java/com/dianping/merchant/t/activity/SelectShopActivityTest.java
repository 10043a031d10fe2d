/*
 * A Robolectric test of the shop picker opened from the coupon hub. It checks that the account's
 * shops are listed, that tapping shop 1002 makes it the application's current shop with its full
 * name, and that the picker then finishes. The host is started and signed in before the test and
 * stopped after it.
 */
package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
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
public class SelectShopActivityTest {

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
    public void theAccountsShopsAreListedAndTheTappedOneBecomesCurrent() throws Exception {
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(AppHost.view(hub, "shopselect"));
        SelectShopActivity activity = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // There is no break, so every row whose ShopId is 1002 gets tapped; the assertions below
        // expect just one.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && ((DPObject) row).getInt("ShopId") == 1002) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // The tap's effect is read from the application-wide shop configuration, not from the
        // picker's views.
        assertEquals(1002, MerBaseApplication.instance().shopConfig().shopId());
        assertEquals("花嫁婚纱摄影(徐家汇店)", MerBaseApplication.instance().shopConfig().shopFullName());
        assertTrue(activity.isFinishing());
    }
}
