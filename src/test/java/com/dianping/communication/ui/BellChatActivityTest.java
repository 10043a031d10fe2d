/*
 * Opens chats with chosen customers through the chat list and checks the window against the local
 * server's state. It covers history and read marks, paging to older messages, polling for new
 * ones, the + button, picture bubbles and fetching the shop card. Several tests change the server
 * state before the window opens or while it is open. The poll test adds its message while holding
 * the state object's lock.
 */
package com.dianping.communication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.models.BusinessCardDO;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Chat window: the chat's history from the server, read once the shop opens it; older pages on
 * pulling down, new messages by polling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class BellChatActivityTest {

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
    public void windowShowsHistoryAndMarksItRead() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        // Lets the history load, and the read marks reach the server, before anything is checked.
        AppHost.settle();
        // The newest messages show at the bottom, the shop's own one with its read state.
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.containsAll(List.of("陈小姐", "大概多少钱？", "想拍外景，有海边的吗？", "已读",
                "您好，欢迎咨询！请问您想拍哪种风格？")));
        // The window holds all four messages of this chat.
        assertEquals(4, activity.adapter.getMessageList().size());
        // Every message of user 3001 must be marked read at the server once the window has opened.
        for (JsonObject message : host.server.state().where("chatMessages", "userId", "3001")) {
            assertTrue(message.get("read").getAsBoolean());
        }
    }

    @Test
    public void pullDownPagesHistoryAndPollingBringsNewMessages() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("刘先生");
        AppHost.settle();
        // The newest ten of twelve; pulling down (as the list's refresh does) brings the two before.
        assertEquals(10, activity.adapter.getMessageList().size());
        // The first loaded message is 60003, so 60001 and 60002 are the two older ones.
        assertEquals("60003", activity.getFirstMessageId());
        // Called directly with the PULL type rather than through a drag on the list.
        activity.presenter.pullMessage(0, false, false, ReceiveCallBackWithStatus.PullType.PULL);
        AppHost.settle();
        assertEquals(12, activity.adapter.getMessageList().size());
        // Now all twelve are held and the earliest, 60001, comes first.
        assertEquals("60001", activity.getFirstMessageId());

        JsonObject message = new JsonObject();
        // An id larger than the loaded ones, so that the polled message becomes the last one.
        message.addProperty("messageId", 70008);
        message.addProperty("shopId", "1001");
        message.addProperty("userId", "3002");
        message.addProperty("fromShop", false);
        message.addProperty("type", 0);
        message.addProperty("message", "那我周六上午十点到");
        message.addProperty("time", "12-16 09:00");
        message.addProperty("read", false);
        // The add holds the state's lock, since the window's polling is served from the same
        // state.
        synchronized (host.server.state()) {
            host.server.state().add("chatMessages", message);
        }
        // The window polls every five seconds; a polled message is marked read at the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.settle();
        assertEquals("70008", activity.getLastMessageId());
        assertTrue(AppHost.texts(activity).contains("那我周六上午十点到"));
        // The same JsonObject was added to the state, so its read flag shows the mark the server
        // set.
        assertTrue(message.get("read").getAsBoolean());
    }

    @Test
    public void aShopWithNoChatFunctionsStillGetsThePlusButtonForPictures() throws Exception {
        // Removing all of shop 1001's unit types leaves the shop with no chat functions.
        for (JsonObject type : host.server.state().where("chatUnitTypes", "shopId", "1001")) {
            host.server.state().remove("chatUnitTypes", type);
        }
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        AppHost.settle();
        // The + button stays enabled, since pictures are still offered.
        assertTrue(AppHost.view(activity, "bell_menuitem_ib_plus").isEnabled());
    }

    @Test
    public void aPictureShowsInItsBubbleAndTheShopCardIsAtHand() throws Exception {
        JsonObject picture = new JsonObject();
        picture.addProperty("messageId", 70009);
        picture.addProperty("shopId", "1001");
        picture.addProperty("userId", "3001");
        picture.addProperty("fromShop", false);
        picture.addProperty("type", 2);
        // A picture message's text is the URL, then ';' and width*height: this one gives the URL
        // …/70009.jpg and a width of 640.
        picture.addProperty("message", "http://img.wedmer.example/chat/70009.jpg;640*480");
        picture.addProperty("time", "12-16 09:30");
        picture.addProperty("read", false);
        host.server.state().add("chatMessages", picture);

        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        AppHost.settle();
        List<?> messages = activity.adapter.getMessageList();
        // The first ImageMessage among the window's messages is this picture's bubble.
        ImageMessage bubble = (ImageMessage) messages.stream().filter(m -> m instanceof ImageMessage).findFirst().get();
        assertEquals("http://img.wedmer.example/chat/70009.jpg", bubble.getRemoteSmallURL());
        assertEquals(640, (int) bubble.getWidth());

        // The card function sends the chat's shop card, which the window fetches on opening.
        BusinessCardDO[] card = new BusinessCardDO[1];
        // The callback stores the card in a one-element array, because the anonymous class can
        // only change the contents of an effectively final reference.
        activity.presenter.getBusinessCard(new ReceiveCallBack<BusinessCardDO>() {
            @Override
            public void onReceive(BusinessCardDO received) {
                card[0] = received;
            }

            @Override
            public void onReceiveError(String message) {
            }
        });
        // Lets the card request finish. On an error the callback does nothing, so card[0] stays
        // null.
        AppHost.settle();
        // The card is for the chat's shop 1001: 人民广场店, with its phone number.
        assertEquals("花嫁婚纱摄影(人民广场店)", card[0].shopName);
        assertEquals("021-63500001", card[0].phone);
    }
}
