package com.dianping.parrot.kit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Sending a text: the server stores it as the shop's message and the window shows it sent, under
 * the server's id; blank input is refused before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class ChatInputViewTest {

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
    public void sendStoresTheMessageAndShowsIt() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        AppHost.settle();
        ((EditText) AppHost.view(activity, "bell_et_chat_input")).setText("海边外景套餐3999元起");
        AppHost.view(activity, "bell_menuitem_ib_send").performClick();
        AppHost.settle();

        List<JsonObject> messages = host.server.state().where("chatMessages", "message", "海边外景套餐3999元起");
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).get("fromShop").getAsBoolean());
        assertEquals("3001", messages.get(0).get("userId").getAsString());
        assertTrue(AppHost.texts(activity).contains("海边外景套餐3999元起"));
        assertEquals(messages.get(0).get("messageId").getAsString(), activity.getLastMessageId());
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        int messages = host.server.state().list("chatMessages").size();
        ((EditText) AppHost.view(activity, "bell_et_chat_input")).setText("   ");
        AppHost.view(activity, "bell_menuitem_ib_send").performClick();
        AppHost.settle();

        assertEquals("不能发送空字符", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(messages, host.server.state().list("chatMessages").size());
    }
}
