package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class QuickHuiMessageActivityTest {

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
    public void showsTheQuickPayPaymentsOfTheShops() throws Exception {
        QuickHuiMessageActivity a = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://quickhuimessage"))
                .setClass(RuntimeEnvironment.getApplication(), QuickHuiMessageActivity.class));
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains("花嫁婚纱摄影(徐家汇店) 尾号0004的顾客已付款"));
        assertTrue(texts.toString(), texts.indexOf("闪惠收款 ¥888.00") < texts.indexOf("闪惠收款 ¥3680.00"));
    }
}
