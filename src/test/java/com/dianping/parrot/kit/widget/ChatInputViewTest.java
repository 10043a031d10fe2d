package com.dianping.parrot.kit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.communication.ui.BellChatActivity;
import com.dianping.communication.ui.BellUserChatListActivity;
import com.dianping.communication.ui.BellUserChatListActivityTest;
import com.dianping.dpposwed.AppHost;
import com.dianping.parrot.kit.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Sending a text: the server stores it as the shop's message and the window shows it sent, under
 * the server's id, with the customer's messages, each once and in order; blank input is refused
 * before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    @Config(qualifiers = "w320dp-h1200dp")
    public void sentAndIncomingMessagesAreStoredAndShowOnceEachInOrder() throws Exception {
        BellUserChatListActivity chats = BellUserChatListActivityTest.open();
        // A short chat (two messages), then opened again from the list with the ones added.
        for (int round = 0; round < 2; round++) {
            AppHost.tap(chats, "周女士");
            BellChatActivity activity = AppHost.open(AppHost.next("BellChatActivity"));
            // The title names the chat's shop, also once a customer's push has moved its row up.
            assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("来自:花嫁婚纱摄影(徐家汇店) "));
            send(activity, "第" + round + "次发送");
            String customer = "客人第" + round + "次来信";
            host.server.customerWrites("1002", "3003", customer);
            AppHost.waitFor(() -> shown(activity).contains(customer));
            String reply = "第" + round + "次回复：海景套餐含两套服装、全天跟拍和三十张精修，周末需提前两周预约";
            send(activity, reply);

            List<JsonObject> stored = host.server.state().where("chatMessages", "userId", "3003");
            JsonObject last = stored.get(stored.size() - 1);
            assertEquals(reply, last.get("message").getAsString());
            assertTrue(last.get("fromShop").getAsBoolean());
            assertEquals(last.get("messageId").getAsString(), activity.getLastMessageId());
            List<String> expected = new ArrayList<>();
            for (JsonObject message : stored) {
                if (message.get("type").getAsInt() == 0) {
                    expected.add(message.get("message").getAsString());
                }
            }
            AppHost.screenshot(activity, "chat");
            assertEquals(expected, shown(activity));
            activity.onBackPressed();
        }
    }

    private static void send(BellChatActivity activity, String text) throws Exception {
        ((EditText) AppHost.view(activity, "bell_et_chat_input")).setText(text);
        // The send button takes the plus button's place once there is text.
        AppHost.settle();
        AppHost.tap(AppHost.view(activity, "bell_menuitem_ib_send"));
    }

    /**
     * The texts of the chat's text bubbles on the screen, top to bottom; a shop's bubble shows its
     * read mark on the screen too.
     */
    private static List<String> shown(BellChatActivity activity) {
        RecyclerView list = ((MessageList) AppHost.view(activity, "message")).getRecyclerView();
        TreeMap<Integer, String> rows = new TreeMap<>();
        int[] at = new int[2];
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.bell_tv_msgitem_message);
            View read = row.findViewById(R.id.isRead);
            if (text != null && text.isShown()) {
                rows.put(row.getTop(), text.getText().toString());
            }
            if (read != null && read.isShown()) {
                read.getLocationOnScreen(at);
                assertTrue(AppHost.texts(row) + ": read mark pushed out", at[0] >= row.getPaddingLeft());
            }
        }
        return new ArrayList<>(rows.values());
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        BellChatActivity activity = BellUserChatListActivityTest.chat("陈小姐");
        int messages = host.server.state().list("chatMessages").size();
        send(activity, "   ");

        assertEquals("不能发送空字符", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(messages, host.server.state().list("chatMessages").size());
    }
}
