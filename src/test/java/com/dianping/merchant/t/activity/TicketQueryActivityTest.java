package com.dianping.merchant.t.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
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
public class TicketQueryActivityTest {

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

    private static List<String> query(TicketQueryActivity activity, String serial) throws Exception {
        ((EditText) AppHost.view(activity, "search_text")).setText(serial);
        activity.getWindow().getDecorView().findViewWithTag("title_button").performClick();
        AppHost.settle();
        return AppHost.texts(activity);
    }

    @Test
    public void aTicketIsLookedUpAndARecentVerificationRefunded() throws Exception {
        JsonObject coupon = host.server.state().where("tuanCoupons", "serialNumber", "3234567890").get(0);
        coupon.addProperty("verifiedTime", LocalDateTime.now().minusMinutes(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        // The search of the coupon screen's records tab.
        TuanActivity tuan = SelectShopActivityTest.tuan(1001);
        AppHost.tap(tuan, "闪惠收银");
        tuan.getWindow().getDecorView().findViewWithTag("iv_search").performClick();
        TicketQueryActivity activity = AppHost.open(AppHost.next());

        List<String> texts = query(activity, "1234567890");
        assertTrue(texts.contains("未验证"));
        assertTrue(texts.contains("花嫁婚纱摄影 单人写真套餐"));
        assertTrue(query(activity, "9999999999").contains("券号不存在"));

        texts = query(activity, "3234567890");
        assertTrue(texts.contains("已验证"));
        assertTrue(texts.contains("花嫁婚纱摄影(人民广场店)"));
        AppHost.view(activity, "reverse_button").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("refunded", coupon.get("status").getAsString());
        assertTrue(query(activity, "3234567890").contains("已退款"));
    }
}
