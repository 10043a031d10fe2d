package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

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
        host.stop();
    }

    /** The row of the screen's list whose field has the value. */
    private static int row(Activity activity, String field, int value) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DPObject && ((DPObject) item).getInt(field) == value) {
                return i;
            }
        }
        throw new AssertionError("no row " + field + "=" + value);
    }

    @Test
    public void theDealsDrillDownToShopsAndDays() throws Exception {
        // A chain account: a tap on a deal opens its shops.
        host.server.state().account().addProperty("userType", 2);
        // The consumption line of the coupon screen's records tab.
        TuanActivity tuan = SelectShopActivityTest.tuan(1001);
        AppHost.tap(tuan, "闪惠收银");
        AppHost.view(tuan, "info_text").performClick();
        AllConsumeListActivity deals = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(deals);
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));
        assertTrue(texts.contains("花嫁婚纱摄影 100元代金券"));

        ListView list = (ListView) deals.findViewById(android.R.id.list);
        int deal = row(deals, "DealId", 3001);
        list.performItemClick(null, deal, deal);
        Intent intent = AppHost.next();
        assertEquals("dpmer://consumedetailshoplist", intent.getDataString());
        Activity shops = AppHost.open(intent);
        texts = AppHost.texts(shops);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        ListView shopList = (ListView) shops.findViewById(android.R.id.list);
        int position = row(shops, "ShopId", 1001);
        shopList.performItemClick(null, position, position);
        Intent next = AppHost.next();
        assertEquals("dpmer://consumedailylist", next.getDataString());
        Activity days = AppHost.open(next);
        texts = AppHost.texts(days);
        assertTrue(texts.contains("2026-12-15"));
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));

        ListView dayList = (ListView) days.findViewById(android.R.id.list);
        for (int i = 0; i < dayList.getCount(); i++) {
            if (dayList.getItemAtPosition(i) instanceof DPObject) {
                dayList.performItemClick(null, i, i);
                break;
            }
        }
        Activity coupons = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(coupons).contains("3234567890"));
    }
}
