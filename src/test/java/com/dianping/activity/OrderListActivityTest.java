/*
 * Drives the booking list screen from the workbench against a local server, with native graphics
 * on a tall screen. The helper fromHome opens the list behind a named workbench entry and is
 * shared with other tests. pickShop goes through the web shop picker, whose link opens the list
 * for one shop. Tests cover which bookings are listed across all shops and the text-message check
 * that hides a gated shop's bookings until the right code is entered. They also cover the custom
 * date range filter, how its period text fits the filter bar, and the status filter.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // Each call starts from the home route, so any path built on this helper begins on the
        // workbench.
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, entry);
        // The intent that the entry tap started is launched as a real activity and returned as the
        // list.
        return AppHost.open(AppHost.next());
    }

    /** The list of the shop picked in the web page that the list's shop button opens. */
    private static OrderListActivity pickShop(OrderListActivity list, String shopId) throws Exception {
        AppHost.tap(AppHost.view(list, "down_showshops"));
        // The shop button opens a web page, and its orderlist link with the chosen shopid is
        // followed, giving a new list instance.
        return AppHost.open(AppHost.link(AppHost.open(AppHost.next()), "dpwedmer://orderlist?shopid=" + shopId));
    }

    @Test
    public void newBookingsOfTheShopsAreListed() throws Exception {
        OrderListActivity activity = fromHome("新预约");

        List<String> texts = AppHost.texts(activity);
        // The shop header reads all shops because no shop has been picked.
        assertTrue(texts.contains("全部门店"));
        assertTrue(texts.contains("王女士（13800000001）"));
        assertTrue(texts.contains("李先生（13800000002）"));
        // The booking that is already handled is left out of the new-bookings entry.
        assertFalse(texts.contains("张女士（13800000003）"));
        // The new booking of the shop behind a text-message check stays out.
        assertFalse(texts.contains("赵先生（13800000004）"));
    }

    @Test
    public void aGatedShopShowsItsBookingsOnlyAfterTheTextMessageCheck() throws Exception {
        OrderListActivity list = fromHome("预约订单");
        // Picking shop 1002, which the server lists in smsGatedShops, brings up the code dialog
        // instead of its bookings.
        OrderListActivity activity = pickShop(list, "1002");
        assertFalse(AppHost.texts(activity).contains("赵先生（13800000004）"));
        // Closed, the check leaves the bookings hidden; the shop picked again asks again.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(id(activity, "close_dialog")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppHost.texts(activity).contains("赵先生（13800000004）"));
        // pickShop runs again from the original list, so a new list instance opens and must ask
        // for the check again.
        activity = pickShop(list, "1002");
        Dialog check = ShadowDialog.getLatestDialog();
        EditText code = (EditText) check.findViewById(id(activity, "check_code_edittext"));
        assertEquals("请输入验证码", code.getHint().toString());
        AppHost.tap(check.findViewById(id(activity, "getMessageButton")));
        // The code the server generated is read straight from its state, so the test does not
        // depend on its value.
        String sent = host.server.state().where("smsGatedShops", "shopId", "1002").get(0).get("code").getAsString();

        // The wrong code is chosen to differ from the real one: if the sent code is 000000 the
        // test types 000001, otherwise it types 000000.
        code.setText(sent.equals("000000") ? "000001" : "000000");
        AppHost.tap(check.findViewById(id(activity, "checkButton")));
        assertTrue(check.isShowing());
        AppHost.screenshot(check.getWindow().getDecorView(), "orderlist-check");

        code.setText(sent);
        AppHost.tap(check.findViewById(id(activity, "checkButton")));
        // The correct code closes the dialog, and the gated shop's booking appears in the same
        // list.
        assertFalse(check.isShowing());
        assertTrue(AppHost.texts(activity).contains("赵先生（13800000004）"));
    }

    @Test
    public void aChosenDayListsTheBookingsMadeThatDay() throws Exception {
        // A copy of the first seeded order gets a new id, a new name and a creation time of now,
        // so today's range picks it up. It keeps the source order's phone, which is why the
        // expected row and the excluded row show the same number.
        JsonObject booking = host.server.state().list("orders").get(0).deepCopy();
        booking.addProperty("orderId", "5101");
        booking.addProperty("userName", "孙女士");
        booking.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        host.server.state().add("orders", booking);
        OrderListActivity activity = fromHome("预约订单");

        // The time filter's custom range: the start today as its date picker writes it, the end
        // picked in the picker, which offers today, the latest day.
        AppHost.tap(activity.filterBar.getItem(2));
        Dialog filter = ShadowDialog.getLatestDialog();
        // BASIC_ISO_DATE formats year, month and day as eight digits with no separators, the form
        // the start button's picker writes.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        ((TextView) filter.findViewById(id(activity, "start_time_bt"))).setText(today);
        // Opening the end picker and confirming at once accepts its default day, today.
        AppHost.tap(filter.findViewById(id(activity, "end_time_bt")));
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(id(activity, "confirm")));
        // The sure button applies the range and must close the filter dialog.
        AppHost.tap(filter.findViewById(id(activity, "sure")));
        assertFalse(filter.isShowing());

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("孙女士（13800000001）"));
        // The seeded booking with the same phone but another creation time is filtered out.
        assertFalse(texts.toString(), texts.contains("王女士（13800000001）"));
        // The filter bar shows the period in full, on two lines.
        TextView period = (TextView) activity.filterBar.getItem(2).findViewById(android.R.id.text1);
        // The period is the start, a dash, a line break and the end, so with the same day twice it
        // has exactly two lines.
        assertEquals(today + "-\n" + today, period.getText().toString());
        assertEquals(2, period.getLineCount());
        AppHost.screenshot(activity, "orderlist-period");
        // The laid-out text must fit the view: its total height, and each line's widest extent,
        // within the view's bounds. Native graphics makes these measurements real.
        assertTrue(period.getLayout().getHeight() + " > " + period.getHeight(), period.getLayout().getHeight() <= period.getHeight());
        for (int line = 0; line < 2; line++) {
            assertTrue(period.getLayout().getLineMax(line) + " > " + period.getWidth(), period.getLayout().getLineMax(line) <= period.getWidth());
        }
    }

    @Test
    public void aChosenStatusListsOnlyTheBookingsInIt() throws Exception {
        OrderListActivity activity = fromHome("预约订单");
        AppHost.tap(activity.filterBar.getItem(0));
        ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(id(activity, "list"));
        // Row 4 of the status dialog's list picks the status held by the booking asserted below.
        AppHost.tap(statuses.getChildAt(4));

        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("张女士（13800000003）"));
        assertFalse(texts.contains("王女士（13800000001）"));
    }

    /**
     * Resolves a view id by name in the app's package, as used for views inside dialogs.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
