package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerBaseApplication;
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

    /** The coupon screen that the workbench's 团购验券 opens. */
    private static TuanActivity fromHome() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "团购验券");
        return AppHost.open(AppHost.next());
    }

    private static void pick(SelectShopActivity picker, int shopId) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DPObject && ((DPObject) row).getInt("ShopId") == shopId) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** The coupon screen from the workbench, with the shop picked in the picker that its shop line opens. */
    public static TuanActivity tuan(int shopId) throws Exception {
        TuanActivity tuan = fromHome();
        AppHost.view(tuan, "shopselect").performClick();
        Intent intent = AppHost.next();
        SelectShopActivity picker = AppHost.open(new Intent(intent));
        pick(picker, shopId);
        shadowOf(tuan).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle();
        return tuan;
    }

    @Test
    public void theAccountsShopsAreListedAndTheTappedOneBecomesCurrent() throws Exception {
        TuanActivity tuan = fromHome();
        AppHost.view(tuan, "shopselect").performClick();
        SelectShopActivity activity = AppHost.open(AppHost.next());
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        assertTrue(texts.contains("花嫁婚纱摄影(徐家汇店)"));

        pick(activity, 1002);
        assertEquals(1002, MerBaseApplication.instance().shopConfig().shopId());
        assertEquals("花嫁婚纱摄影(徐家汇店)", MerBaseApplication.instance().shopConfig().shopFullName());
        assertTrue(activity.isFinishing());
    }
}
