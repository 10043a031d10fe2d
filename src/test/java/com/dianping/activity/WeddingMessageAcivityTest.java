/*
 * Checks the artisan message screen reached from the message centre. It must show the messages
 * newest first, and a tap on a message must open the page that message links to. The local server
 * serves that page, and it must carry the message's body.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class WeddingMessageAcivityTest {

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
    public void showsTheArtisanMessagesNewestFirst() throws Exception {
        // The screen is reached through the message centre's 婚礼人消息 row, not by a direct link.
        Activity main = MessageFragmentTest.messages();
        AppHost.tap(MessageFragmentTest.row(main, "婚礼人消息"));
        WeddingMessageAcivity a = AppHost.open(AppHost.next("WeddingMessageAcivity"));
        List<String> texts = AppHost.texts(a);
        // The expected body is read from the second entry of the server state's artisanMessages
        // list, so the test follows whatever text the state holds.
        String body = host.server.state().list("artisanMessages").get(1).get("body").getAsString();
        assertTrue(texts.toString(), texts.contains(body));
        // Newest first puts 阿杰's confirmation above 小雅's request.
        assertTrue(texts.toString(), texts.indexOf("摄影师 阿杰 确认档期") < texts.indexOf("化妆师 小雅 申请合作"));

        // A message opens the page it links, which the server serves.
        AppHost.tap(a, "摄影师 阿杰 确认档期");
        // The tap starts an intent whose url query parameter carries the address of the linked
        // page.
        String page = AppHost.next().getData().getQueryParameter("url");
        // AppHost.page fetches that address, and the page must hold the same body that the list
        // showed.
        assertTrue(page, AppHost.page(page).contains(body));
    }
}
