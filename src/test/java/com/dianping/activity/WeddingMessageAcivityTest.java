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
        WeddingMessageAcivity a = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://weddingmessage"))
                .setClass(RuntimeEnvironment.getApplication(), WeddingMessageAcivity.class));
        List<String> texts = AppHost.texts(a);
        assertTrue(texts.toString(), texts.contains("阿杰已确认12月24日的拍摄档期"));
        assertTrue(texts.toString(), texts.indexOf("摄影师 阿杰 确认档期") < texts.indexOf("化妆师 小雅 申请合作"));
    }
}
