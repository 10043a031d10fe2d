/*
 * Opens the system message list the way a user does and checks that it first shows only the newest
 * page of messages. It then checks that a pull-to-refresh adds the older page. open() follows the
 * same path for both tests: the message centre, a tap on its 系统消息 row, then the intent that tap
 * starts. A host is started and signed in before each test and stopped after it.
 */
package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;
import com.dianping.widget.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of a page is laid out.
@Config(application = MerApplication.class, qualifiers = "w360dp-h1600dp")
public class SystemMessageActivityTest {

    /**
     * A fresh host for each test; tearDown stops it.
     */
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

    /** The system messages, as the message centre's row opens them. */
    private static SystemMessageActivity open() throws Exception {
        Activity main = MessageFragmentTest.messages();
        AppHost.tap(MessageFragmentTest.row(main, "系统消息"));
        // The intent the tap started is launched here, and the name given to next is the screen
        // the tap is expected to start.
        return AppHost.open(AppHost.next("SystemMessageActivity"));
    }

    @Test
    public void showsTheLatestPageOfSystemMessages() throws Exception {
        List<String> texts = AppHost.texts(open());
        assertTrue(texts.toString(), texts.contains("明天有2位顾客到店"));
        assertTrue(texts.toString(), texts.contains("套餐上线"));
        // The older message must be missing at first, so that its arrival in the second test shows
        // paging rather than a full load.
        assertFalse(texts.toString(), texts.contains("门店信息审核通过"));
    }

    @Test
    public void pullingLoadsTheOlderPage() throws Exception {
        SystemMessageActivity a = open();
        // The pull is driven by calling the refresh callback directly with the list view, not by a
        // drag gesture.
        a.onRefresh((PullToRefreshBase) AppHost.view(a, "list"));
        // Lets the load started by the pull finish before the texts are read.
        AppHost.settle();
        List<String> texts = AppHost.texts(a);
        // The older page's messages now appear in the same list as the first page.
        assertTrue(texts.toString(), texts.contains("门店信息审核通过"));
        assertTrue(texts.toString(), texts.contains("账号安全提醒"));
        assertTrue(texts.toString(), texts.contains("预约提醒"));
    }
}
