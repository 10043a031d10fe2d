package com.dianping.communication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

/**
 * Chat list: the customers' chats of the account's shops, the latest first with their unread
 * counts; a row opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class BellUserChatListActivityTest {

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

    /** The chat list that the message centre's 在线咨询 row opens. */
    public static BellUserChatListActivity open() throws Exception {
        Activity main = MessageFragmentTest.messages();
        AppHost.tap(MessageFragmentTest.row(main, "在线咨询"));
        BellUserChatListActivity activity = AppHost.open(AppHost.next("BellUserChatListActivity"));
        // The list is pulled a second after the screen resumes.
        AppHost.settle();
        AppHost.settle();
        return activity;
    }

    /** The chat with the customer, opened from the customer's row of the chat list. */
    public static BellChatActivity chat(String customer) throws Exception {
        AppHost.tap(open(), customer);
        return AppHost.open(AppHost.next("BellChatActivity"));
    }

    @Test
    public void listShowsChatsAndOpensOne() throws Exception {
        BellUserChatListActivity activity = open();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.containsAll(List.of("设置", "陈小姐", "大概多少钱？", "2", "刘先生", "周女士", "1")));
        assertTrue(texts.indexOf("陈小姐") < texts.indexOf("刘先生"));

        RecyclerView list = (RecyclerView) AppHost.view(activity, "user_chatlist");
        AppHost.tap(list.getChildAt(0));
        Intent next = AppHost.next();
        assertEquals("chatdetaillist", next.getData().getHost());
        assertEquals("3001", next.getData().getQueryParameter("userId"));
        assertEquals("1001", next.getData().getQueryParameter("shopId"));
    }
}
