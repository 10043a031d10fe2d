package com.dianping.merchant.t.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
        MerBaseApplication.instance().shopConfig().switchShop(new DPObject("MPShop").edit().putInt("ShopId", 1001)
                .putString("ShopName", "花嫁婚纱摄影").putString("BranchName", "人民广场店").generate(), false);
    }

    @After
    public void tearDown() {
        host.stop();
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
        JsonObject coupon = verifiedMinutesAgo("3234567890", 3);
        VerifyRecordAndShanHuiActivity activity = AppHost.open("dpmer://verifyrecord");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("共验券1张"));
        assertTrue(texts.contains("3234567890"));
        assertTrue(texts.contains("单人写真套餐 ¥399"));

        AppHost.view(activity, "btn_refund").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("refunded", coupon.get("status").getAsString());
    }

    @Test
    public void onlyAVerificationWithinTenMinutesCanBeReversed() throws Exception {
        verifiedMinutesAgo("3234567890", 30);
        VerifyRecordAndShanHuiActivity activity = AppHost.open("dpmer://verifyrecord");
        assertTrue(AppHost.texts(activity).contains("3234567890"));
        assertFalse(AppHost.view(activity, "btn_refund").isShown());
    }
}
