package com.dianping.merchant.t.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.activity.SelectShopActivityTest;
import com.dianping.merchant.t.activity.TuanActivity;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class VerifyRecordAndShanHuiActivityTest {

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

    private static final String[] KEYS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    /** Verifies a typed coupon on the coupon screen of the workbench, in shop 1001; returns the result screen. */
    public static Activity verify(String serial) throws Exception {
        TuanActivity tuan = SelectShopActivityTest.tuan(1001);
        for (char digit : serial.toCharArray()) {
            AppHost.view(tuan, KEYS[digit - '0']).performClick();
        }
        AppHost.view(tuan, "verifybutton").performClick();
        AppHost.settle();
        Activity receipt = AppHost.open(AppHost.next());
        AppHost.view(receipt, "consume").performClick();
        // The customer holds two coupons of the deal, so the count of one is confirmed first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return AppHost.open(AppHost.next());
    }

    /** The verification records that the result screen opens. */
    public static VerifyRecordAndShanHuiActivity records(Activity result) throws Exception {
        AppHost.view(result, "see_consume").performClick();
        return AppHost.open(AppHost.next());
    }

    /** Dates a seeded verification the given minutes ago, so that it falls on today's records. */
    private JsonObject verifiedMinutesAgo(String serial, int minutes) {
        JsonObject coupon = host.server.state().where("tuanCoupons", "serialNumber", serial).get(0);
        coupon.addProperty("status", "verified");
        coupon.addProperty("verifiedTime", LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return coupon;
    }

    @Test
    public void todaysVerificationsAreListedAndARecentOneIsReversed() throws Exception {
        VerifyRecordAndShanHuiActivity activity = records(verify("1234567890"));
        JsonObject coupon = host.server.state().where("tuanCoupons", "serialNumber", "1234567890").get(0);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("共验券1张"));
        assertTrue(texts.contains("1234567890"));
        assertTrue(texts.contains("单人写真套餐 ¥399"));

        AppHost.view(activity, "btn_refund").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("refunded", coupon.get("status").getAsString());
    }

    @Test
    public void aPickedDealFiltersTheRecords() throws Exception {
        verifiedMinutesAgo("3234567891", 4);
        VerifyRecordAndShanHuiActivity activity = records(verify("1234567890"));
        assertTrue(AppHost.texts(activity).contains("共验券2张"));

        AppHost.view(activity, "vg_deal_select").performClick();
        Intent pick = AppHost.next();
        Activity picker = AppHost.open(new Intent(pick));
        assertTrue(AppHost.texts(picker).contains("花嫁婚纱摄影 100元代金券"));
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && "3002".equals(((DPObject) row).getString("DealId"))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("共验券1张"));
        assertTrue(texts.contains("3234567891"));
        assertFalse(texts.contains("1234567890"));
    }

    @Test
    public void onlyAVerificationWithinTenMinutesCanBeReversed() throws Exception {
        Activity result = verify("1234567890");
        // Half an hour passes before the records are looked at.
        verifiedMinutesAgo("1234567890", 30);
        VerifyRecordAndShanHuiActivity activity = records(result);
        assertTrue(AppHost.texts(activity).contains("1234567890"));
        assertFalse(AppHost.view(activity, "btn_refund").isShown());
    }
}
