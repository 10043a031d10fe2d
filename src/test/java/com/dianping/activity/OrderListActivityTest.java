package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class OrderListActivityTest {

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

    /** The order list that the workbench's counter or module of that name opens. */
    public static OrderListActivity fromHome(String entry) throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, entry);
        return AppHost.open(AppHost.next());
    }

    /** The list of the shop picked in the web page that the list's shop button opens. */
    private static OrderListActivity pickShop(OrderListActivity list, String shopId) throws Exception {
        AppHost.view(list, "down_showshops").performClick();
        return AppHost.open(AppHost.link(AppHost.open(AppHost.next()), "dpwedmer://orderlist?shopid=" + shopId));
    }

    @Test
    public void newBookingsOfTheShopsAreListed() throws Exception {
        OrderListActivity activity = fromHome("新预约");

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("全部门店"));
        assertTrue(texts.contains("王女士（13800000001）"));
        assertTrue(texts.contains("李先生（13800000002）"));
        assertFalse(texts.contains("张女士（13800000003）"));
        // The new booking of the shop behind a text-message check stays out.
        assertFalse(texts.contains("赵先生（13800000004）"));
    }

    @Test
    public void aGatedShopShowsItsBookingsOnlyAfterTheTextMessageCheck() throws Exception {
        OrderListActivity activity = pickShop(fromHome("预约订单"), "1002");
        assertFalse(AppHost.texts(activity).contains("赵先生（13800000004）"));
        Dialog check = ShadowDialog.getLatestDialog();
        int codeId = activity.getResources().getIdentifier("check_code_edittext", "id", activity.getPackageName());
        int checkId = activity.getResources().getIdentifier("checkButton", "id", activity.getPackageName());
        check.findViewById(activity.getResources().getIdentifier("getMessageButton", "id", activity.getPackageName())).performClick();
        AppHost.settle();
        String sent = host.server.state().where("smsGatedShops", "shopId", "1002").get(0).get("code").getAsString();

        ((EditText) check.findViewById(codeId)).setText(sent.equals("000000") ? "000001" : "000000");
        check.findViewById(checkId).performClick();
        AppHost.settle();
        assertTrue(check.isShowing());

        ((EditText) check.findViewById(codeId)).setText(sent);
        check.findViewById(checkId).performClick();
        AppHost.settle();
        assertFalse(check.isShowing());
        assertTrue(AppHost.texts(activity).contains("赵先生（13800000004）"));
    }

    @Test
    public void aChosenDayListsTheBookingsMadeThatDay() throws Exception {
        JsonObject booking = host.server.state().list("orders").get(0).deepCopy();
        booking.addProperty("orderId", "5101");
        booking.addProperty("userName", "孙女士");
        booking.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        host.server.state().add("orders", booking);
        OrderListActivity activity = fromHome("预约订单");

        // The time filter's custom range, both ends today as its date picker writes them.
        activity.filterBar.getItem(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        for (String end : new String[]{"start_time_bt", "end_time_bt"}) {
            ((TextView) dialog.findViewById(activity.getResources().getIdentifier(end, "id", activity.getPackageName()))).setText(today);
        }
        dialog.findViewById(activity.getResources().getIdentifier("sure", "id", activity.getPackageName())).performClick();
        AppHost.settle();

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("孙女士（13800000001）"));
        assertFalse(texts.toString(), texts.contains("王女士（13800000001）"));
    }

    @Test
    public void aChosenStatusListsOnlyTheBookingsInIt() throws Exception {
        OrderListActivity activity = fromHome("预约订单");
        activity.filterBar.getItem(0).performClick();
        ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("list", "id", activity.getPackageName()));
        statuses.performItemClick(null, 4, 0);
        AppHost.settle();

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("张女士（13800000003）"));
        assertFalse(texts.contains("王女士（13800000001）"));
    }

    @Test
    public void aCustomPeriodIsPickedFromTheTimeFilter() throws Exception {
        OrderListActivity activity = fromHome("预约订单");
        activity.filterBar.getItem(2).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(activity.getResources().getIdentifier("start_time_bt", "id", activity.getPackageName())).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(activity.getResources().getIdentifier("confirm", "id", activity.getPackageName())).performClick();
        filter.findViewById(activity.getResources().getIdentifier("sure", "id", activity.getPackageName())).performClick();
        AppHost.settle();

        assertFalse(filter.isShowing());
        assertTrue(AppHost.texts(activity).stream().anyMatch(t -> t.contains("-\n")));
    }
}
