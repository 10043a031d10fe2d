package com.dianping.communication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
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
 * Chat window: the chat's history from the server, read once the shop opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class BellChatActivityTest {

    static final String CHAT = "dpwedmer://chatdetaillist?userId=3001&shopId=1001&shopLogo=&shopName=花嫁婚纱摄影(人民广场店)"
            + "&userName=陈小姐&userLogo=&chatType=0";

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
        BellChatActivity activity = AppHost.open(CHAT);
        AppHost.settle();
        // The newest messages show at the bottom, the shop's own one with its read state.
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.containsAll(List.of("陈小姐", "大概多少钱？", "想拍外景，有海边的吗？", "已读",
                "您好，欢迎咨询！请问您想拍哪种风格？")));
        assertEquals(4, activity.adapter.getMessageList().size());
        for (JsonObject message : host.server.state().where("chatMessages", "userId", "3001")) {
            assertTrue(message.get("read").getAsBoolean());
        }
    }
}
