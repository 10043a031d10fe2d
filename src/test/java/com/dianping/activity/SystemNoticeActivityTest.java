/*
 * Checks that the platform notice screen, opened from the message centre's 系统公告 row, lists the
 * local server's notices with the newer one above the older one. A host is started and signed in
 * for each test and stopped afterwards.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MessageFragmentTest;

import localserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class SystemNoticeActivityTest {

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
    public void showsThePlatformNoticesNewestFirst() throws Exception {
        SystemNoticeActivity a = MessageFragmentTest.open("系统公告", "SystemNoticeActivity");
        List<String> texts = AppHost.texts(a);
        // The dated notice text is built through State.dated, as in the shop events test.
        assertTrue(texts.toString(), texts.contains(State.dated("《婚嫁商户经营规范》12月20日起生效")));
        // Order is read from positions in the collected texts: the rule update must come before
        // the Spring Festival arrangement.
        assertTrue(texts.toString(), texts.indexOf("商户规范更新") < texts.indexOf("平台春节服务安排"));
    }
}
