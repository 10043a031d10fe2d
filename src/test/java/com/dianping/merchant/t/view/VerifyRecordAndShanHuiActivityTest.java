/*
 * Tests the verification records screen reached from the coupon hub tile, with a signed-in host
 * and shop 1001 chosen in setUp. Tests seed verifications by editing coupons in the local server
 * state so their verified time is a few minutes before now, then open the records through
 * records(). They check the count and newest-first order, and reversing a verification through its
 * confirmation dialog. They also check the second tab's web page, filtering by a deal picked in
 * another activity, and that the reverse button is hidden for a 30-minute-old verification.
 */
package com.dianping.merchant.t.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.merchant.t.bill.BillPath;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class VerifyRecordAndShanHuiActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        // The shop is switched before any test opens the records, so every screen starts with shop
        // 1001 as the current shop.
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "花嫁婚纱摄影").putString("BranchName", "人民广场店").generate(), false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Dates a seeded verification the given minutes ago, so that it falls on today's records. */
    private JsonObject verifiedMinutesAgo(String serial, int minutes) {
        // get(0) takes the first coupon with that serial number; an empty result makes it throw,
        // so the serial must be in the seed.
        JsonObject coupon = host.server.state().where("tuanCoupons", "serialNumber", serial).get(0);
        coupon.addProperty("status", "verified");
        // The time comes from the device clock minus the given minutes, written in the yyyy-MM-dd
        // HH:mm pattern.
        coupon.addProperty("verifiedTime", LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        // The returned object is the server's own entry, so a test can later read changes to it,
        // as the reversal test does with status.
        return coupon;
    }

    /** The records that the coupon hub's 验券记录 opens. */
    private static VerifyRecordAndShanHuiActivity records() throws Exception {
        // BillPath.tile opens the hub from its home tile; the records are reached by tapping
        // verifyrecord and opening the intent that tap started.
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(AppHost.view(hub, "verifyrecord"));
        return AppHost.open(AppHost.next());
    }

    @Test
    public void theTileOpensTodaysRecordsBesideQuickPayAndAReversedOneLeavesThem() throws Exception {
        // Verified 3 and 5 minutes ago: the 3-minute one is newer, so it is expected above the
        // other.
        JsonObject coupon = verifiedMinutesAgo("3234567890", 3);
        verifiedMinutesAgo("3234567891", 5);
        VerifyRecordAndShanHuiActivity activity = records();
        // The wait needs the tab label, the two-coupon count and a deal line together, so the list
        // has loaded before assertions run.
        AppHost.waitFor(() -> AppHost.texts(activity).containsAll(Arrays.asList("闪惠", "共验券2张", "单人写真套餐 ¥399")));
        List<String> texts = AppHost.texts(activity);
        // The account's customer settles 闪惠, so its records are the second tab.
        assertTrue(texts.containsAll(Arrays.asList("团购", "闪惠")));
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("共验券2张"));
        assertTrue(texts.indexOf("3234567890") < texts.indexOf("3234567891"));
        assertTrue(texts.contains("单人写真套餐 ¥399"));

        // Reversal goes through a confirmation dialog; pressing its positive button is what sets
        // the server's coupon to refunded.
        AppHost.tap(AppHost.view(activity, "btn_refund"));
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("refunded", coupon.get("status").getAsString());
        texts = AppHost.texts(activity);
        // The count drops from 2 to 1 and the reversed serial leaves the list.
        assertTrue(texts.contains("共验券1张"));
        assertFalse(texts.contains("3234567890"));
    }

    @Test
    public void theQuickPayTabListsTheAccountsPayments() throws Exception {
        VerifyRecordAndShanHuiActivity activity = records();
        AppHost.tap(activity, "闪惠");
        // The second tab shows a WebView; AppHost.page takes the last URL it loaded, and the
        // payment texts are searched there, with ¥888.00 expected before ¥3680.00.
        String page = AppHost.page(shadowOf((WebView) AppHost.view(activity, "layout_webview")).getLastLoadedUrl());
        assertTrue(page, page.contains("花嫁婚纱摄影(徐家汇店) 收款 ¥888.00"));
        assertTrue(page, page.indexOf("¥888.00") < page.indexOf("¥3680.00"));
    }

    @Test
    public void aPickedDealFiltersTheRecords() throws Exception {
        verifiedMinutesAgo("3234567890", 3);
        verifiedMinutesAgo("3234567891", 4);
        VerifyRecordAndShanHuiActivity activity = records();
        assertTrue(AppHost.texts(activity).contains("共验券2张"));

        AppHost.tap(AppHost.view(activity, "vg_deal_select"));
        Intent pick = AppHost.next();
        Activity picker = AppHost.open(new Intent(pick));
        assertTrue(AppHost.texts(picker).contains("花嫁婚纱摄影 100元代金券"));
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Rows are matched by DealId 3002 on DPObject rows only; the tapped child index subtracts
        // the first visible position, because getChildAt counts only visible rows.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && "3002".equals(((DPObject) row).getString("DealId"))) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // The picker's result intent is handed to the records activity as the answer to the pick
        // request, and AppHost.settle then lets the activity act on it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle();
        List<String> texts = AppHost.texts(activity);
        // Only 3234567891 remains after picking deal 3002, so the count falls to 1.
        assertTrue(texts.contains("共验券1张"));
        assertTrue(texts.contains("3234567891"));
        assertFalse(texts.contains("3234567890"));
    }

    @Test
    public void onlyAVerificationWithinTenMinutesCanBeReversed() throws Exception {
        // 30 minutes is past the ten-minute window, so the record is listed but its reverse button
        // is not shown.
        verifiedMinutesAgo("3234567890", 30);
        VerifyRecordAndShanHuiActivity activity = records();
        assertTrue(AppHost.texts(activity).contains("3234567890"));
        assertFalse(AppHost.view(activity, "btn_refund").isShown());
    }
}
