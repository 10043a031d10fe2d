/*
 * Walks the chat's + panel into the 团购 unit picker in 陈小姐's chat. It checks that the deals come
 * from the server and that picking one sends it as a chat message. The second test edits a deal's
 * market price in the server state before the chat opens, to check how a zero original price is
 * shown.
 */
package com.dianping.communication.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dianping.base.app.MerApplication;
import com.dianping.communication.ui.BellChatActivity;
import com.dianping.communication.ui.BellUserChatListActivityTest;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Unit picker: the "+" panel offers the shop's unit kinds; 团购 lists the shop's deals from the
 * server, and a tapped deal is sent into the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class SendCustomItemListFragmentTest {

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
    public void pickedDealIsSentIntoTheChat() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        // Lets the chat load before the + button is tapped.
        AppHost.settle();
        AppHost.tap(AppHost.view(activity, "bell_menuitem_ib_plus"));
        // 图片 among the texts shows that the panel has opened.
        assertTrue(AppHost.texts(activity).contains("图片"));
        AppHost.tap(activity, "团购");
        // The picker is a fragment added under the tag tuan.
        SendCustomItemListFragment picker = (SendCustomItemListFragment) activity.getSupportFragmentManager().findFragmentByTag("tuan");
        assertTrue(AppHost.texts(picker.getView()).containsAll(List.of("海景婚纱照团购", "城市街拍团购")));

        AppHost.tap(picker.getView(), "海景婚纱照团购");
        // The send is found in the server state by its message field, which holds the picked
        // deal's id 8101.
        List<JsonObject> sent = host.server.state().where("chatMessages", "message", "8101");
        // Exactly one record, so one tap sends the deal once.
        assertEquals(1, sent.size());
        assertEquals(6, sent.get(0).get("type").getAsInt());
        // The window shows the sent deal as a card with its title and price.
        assertTrue(AppHost.texts(activity).containsAll(List.of("团购信息", "海景婚纱照团购", "¥3999")));
        // The window's last message id equals the id the server gave the send, so the deal is the
        // newest message the window knows.
        assertEquals(sent.get(0).get("messageId").getAsString(), activity.getLastMessageId());
    }

    @Test
    public void aDealWithoutAnOriginalPriceShowsNoStruckPrice() throws Exception {
        // Deal 8102's market price is set to 0 before the chat opens, so the picker receives it
        // with no original price.
        host.server.state().where("chatUnits", "bizId", "8102").get(0).addProperty("marketPrice", 0.0);
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        AppHost.settle();
        AppHost.tap(AppHost.view(activity, "bell_menuitem_ib_plus"));
        AppHost.tap(activity, "团购");
        SendCustomItemListFragment picker = (SendCustomItemListFragment) activity.getSupportFragmentManager().findFragmentByTag("tuan");

        List<String> texts = AppHost.texts(picker.getView());
        // 城市街拍团购 shows its price ¥1999, and another deal's struck price, written ¥ 5999 with a
        // space, still shows.
        assertTrue(texts.containsAll(List.of("城市街拍团购", "¥1999", "¥ 5999")));
        // No struck ¥ 0 appears for the zeroed deal.
        assertFalse(texts.contains("¥ 0"));
    }
}
