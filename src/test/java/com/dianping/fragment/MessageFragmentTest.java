package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.widget.MessageItemLayout;
import com.google.gson.JsonObject;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The message centre tab: one row a message kind with its newest message from the local server; a
 * row opens the page its server url names. A kind counts as unread only what came since its page
 * was last read.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of the message centre is laid out.
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class MessageFragmentTest {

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

    @Test
    public void showsTheMessageKindsAndOpensOne() throws Exception {
        notice("元旦放假通知", State.dated("2026-12-31 10:00:00"));

        Activity main = messages();
        List<String> texts = AppHost.texts(main);

        assertTrue(texts.toString(), texts.contains("系统公告"));
        assertTrue(texts.contains("元旦放假通知"));
        assertTrue(texts.contains("数据日报"));

        AppHost.tap(main, "元旦放假通知");
        assertEquals("dpwedmer://systemannounce", AppHost.next().getDataString());

        // The chat row: the customers' latest message and their unread count.
        assertTrue(texts.contains("大概多少钱？"));
        assertEquals("3", ((TextView) row(main, "在线咨询").findViewById(R.id.tip)).getText().toString());
        AppHost.tap(row(main, "在线咨询"));
        assertEquals("dpwedmer://chatuserlist", AppHost.next().getDataString());
    }

    @Test
    public void countsAsUnreadOnlyMessagesSinceTheKindWasLastRead() throws Exception {
        notice("圣诞节活动预告", State.dated("2026-12-20 09:00:00"));
        notice("元旦放假通知", State.dated("2026-12-31 10:00:00"));
        Activity main = messages();
        // The notices page was last read on the 25th (saved for the signed-in account); the list
        // polls again 10 s after the first fetch.
        new WedAccountStatusService(main)
                .set(WedAccountStatusService.KEY_MESSAGE_SYSTEM_NOTICE_LAST_PULL_DATE, State.dated("2026-12-25 00:00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.waitFor(() -> "1".contentEquals(((TextView) row(main, "系统公告").findViewById(R.id.tip)).getText()));

        assertEquals("1", ((TextView) row(main, "系统公告").findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void theNewOrderCountClearsOnceTheNewOrdersAreRead() throws Exception {
        Activity main = messages();
        View tip = row(main, "新订单").findViewById(R.id.tip);
        assertEquals("3", ((TextView) tip).getText().toString());

        AppHost.tap(row(main, "新订单"));
        Activity orders = AppHost.open(AppHost.next());
        assertTrue(AppHost.texts(orders).toString(), AppHost.texts(orders).contains("新订单"));
        orders.finish();
        // The list polls again 10 s after the first fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.waitFor(() -> row(main, "新订单").findViewById(R.id.tip).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(main, "新订单").findViewById(R.id.tip).getVisibility());
    }

    /** Home on its message centre tab, once the rows have come from the server. */
    public static Activity messages() throws Exception {
        Activity main = AppHost.open("dpwedmer://messagelist");
        AppHost.waitFor(() -> AppHost.texts(main).contains("在线咨询"));
        return main;
    }

    /** The screen (a class's simple name) that the message centre's row of that title opens. */
    public static <T extends Activity> T open(String title, String screen) throws Exception {
        AppHost.tap(row(messages(), title));
        return AppHost.open(AppHost.next(screen));
    }

    /** The message centre's row of a kind. */
    public static View row(Activity main, String title) {
        View row = AppHost.shown(main.getWindow().getDecorView(), title);
        while (!(row instanceof MessageItemLayout)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void notice(String title, String time) {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", title);
        notice.addProperty("time", time);
        host.server.state().add("systemNotices", notice);
    }
}
