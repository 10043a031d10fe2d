/*
 * Robolectric tests of the consumption statistics on the coupon hub: the first test walks from the
 * statistics tab through a deal, one of its shops and one of its days down to that day's verified
 * coupons, and the second stops the local server before a deal is tapped and expects an alert.
 * Each step taps a data row of the current screen's list and opens the screen that the tap starts.
 * Each test gets a freshly started, signed-in host, and the host is stopped afterwards.
 */
package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The h1600dp qualifier gives a tall screen, so more list rows are laid out as child views that
 * the taps can reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class AllConsumeListActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when an assertion has failed, so the host is stopped after every
        // test.
        host.stop();
    }

    /** Taps the row of the screen's list whose field has the value, and opens what it starts. */
    private static Activity tap(Activity activity, String field, int value) throws Exception {
        // A row is found by its adapter position, but it is tapped through its child view, whose
        // index is the position minus the first visible position. For example, position 5 with
        // first visible position 2 is child 3.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // The instanceof check skips rows whose item is not a DPObject, so only data rows are
            // compared.
            if (item instanceof DPObject && ((DPObject) item).getInt(field) == value) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                return AppHost.open(AppHost.next());
            }
        }
        // When no data row matches, the test fails with a message such as "no row DealId=3001".
        throw new AssertionError("no row " + field + "=" + value);
    }

    @Test
    public void aChainAccountsDealDrillsDownToShopsDaysAndADaysVerifiedCoupons() throws Exception {
        // The first merchant is a chain account: a deal's shops come before its days.
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(hub, "消费统计");
        List<String> texts = AppHost.texts(hub);
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));
        assertTrue(texts.contains("花嫁婚纱摄影 100元代金券"));

        // This merchant is a chain account, so deal 3001 opens its shops rather than its days.
        Activity shops = tap(hub, "DealId", 3001);
        texts = AppHost.texts(shops);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        Activity days = tap(shops, "ShopId", 1001);
        texts = AppHost.texts(days);
        assertTrue(texts.contains(State.dated("2026-12-15")));
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));

        // The day's two verified coupons; the one refunded that day is not counted.
        ListView dayList = (ListView) days.findViewById(android.R.id.list);
        // Only the first data row is checked and tapped; the break stops the loop there.
        for (int i = 0; i < dayList.getCount(); i++) {
            if (dayList.getItemAtPosition(i) instanceof DPObject) {
                assertEquals(2, ((DPObject) dayList.getItemAtPosition(i)).getInt("ConsumedNum"));
                AppHost.tap(dayList.getChildAt(i - dayList.getFirstVisiblePosition()));
                break;
            }
        }
        texts = AppHost.texts((Activity) AppHost.open(AppHost.next()));
        assertTrue(texts.contains("消费2张"));
        assertTrue(texts.containsAll(Arrays.asList("3234567890", "3234567892")));
        // The third serial is the one refunded that day, so it must not appear among the verified
        // coupons.
        assertFalse(texts.contains("3234567893"));
    }

    @Test
    public void aDealsShopsThatCanNotComeAreToldOfAtTheTap() throws Exception {
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(hub, "消费统计");
        // The rows must be loaded before the server stops; otherwise the deal's row would never
        // appear.
        AppHost.waitFor(() -> AppHost.texts(hub).contains("花嫁婚纱摄影 单人写真套餐"));
        // The network goes down before the deal is tapped: the tap says so instead of doing nothing.
        host.server.stop();
        // This loop repeats the tap helper by hand, because the helper would also open a started
        // screen, and this tap is expected to show an alert instead.
        ListView list = (ListView) hub.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DPObject && ((DPObject) item).getInt("DealId") == 3001) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                break;
            }
        }
        // The alert may come after the failed request, so the test waits until a dialog exists
        // before checking that it is showing.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
    }
}
