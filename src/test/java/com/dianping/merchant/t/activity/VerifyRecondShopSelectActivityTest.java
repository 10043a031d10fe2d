/*
 * A Robolectric test of changing shops in the verification records. It marks one coupon as
 * verified at the current shop 1001 and another as verified at shop 1002, both a few minutes ago.
 * It then checks that the records show only the current shop's coupon, picks shop 1002, and hands
 * the picker's result back to the records screen. Finally it checks that the records now show only
 * shop 1002's coupon.
 */
package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.merchant.t.bill.BillPath;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class VerifyRecondShopSelectActivityTest {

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

    @Test
    public void aPickedShopShowsItsOwnRecords() throws Exception {
        // Both coupons share this time, three minutes ago at minute precision, so that they differ
        // only in their shop.
        String now = LocalDateTime.now().minusMinutes(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        JsonObject here = host.server.state().where("tuanCoupons", "serialNumber", "3234567890").get(0);
        here.addProperty("verifiedTime", now);
        // The second coupon is made verified and moved to shop 1002, so that it belongs only to
        // the other shop.
        JsonObject there = host.server.state().where("tuanCoupons", "serialNumber", "3234567891").get(0);
        there.addProperty("status", "verified");
        there.addProperty("shopId", "1002");
        there.addProperty("verifiedTime", now);
        TuanActivity hub = BillPath.tile("团购验券");
        AppHost.tap(AppHost.view(hub, "verifyrecord"));
        Activity records = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(records).contains("3234567890"));
        // Before any pick, the records hold only the current shop's coupon.
        assertFalse(AppHost.texts(records).contains("3234567891"));

        AppHost.tap(AppHost.view(records, "vg_shop_select"));
        Intent pick = AppHost.next();
        assertEquals("dpmer://verifyrecordshopselect", pick.getDataString());
        // The picker is opened from a copy, and pick itself is later passed as the request to
        // receiveResult.
        VerifyRecondShopSelectActivity picker = AppHost.open(new Intent(pick));
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // There is no break, so every row whose ShopId is 1002 gets tapped.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && ((DPObject) row).getInt("ShopId") == 1002) {
                AppHost.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // Robolectric does not pass results between activities by itself. receiveResult hands the
        // picker's result intent to the records screen as RESULT_OK for the pick request.
        shadowOf(records).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The records screen reloads for the new shop; settle lets that finish before its texts
        // are read.
        AppHost.settle();
        List<String> texts = AppHost.texts(records);
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));
        assertTrue(texts.contains("3234567891"));
        assertFalse(texts.contains("3234567890"));
    }
}
