package com.dianping.picassomodule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The workbench's Picasso banner module: its script asks the local server for the promotions of the
 * account's city, and the server's view script draws each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoAgentTest {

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
    public void workbenchShowsTheBannersOfTheAccountsCity() throws Exception {
        MerchantMainActivity main = AppHost.open("dpwedmer://home");
        List<String> texts = AppHost.texts(main);
        for (int i = 0; i < 20 && !texts.contains("新人到店礼"); i++) {
            AppHost.settle();
            texts = AppHost.texts(main);
        }
        AppHost.screenshot(main, "picasso-workbench-banner");

        assertTrue(texts.toString(), texts.containsAll(List.of("春季婚博会商家招募", "上海世博展览馆 · 展位报名进行中",
                "新人到店礼", "平台补贴到店新人，商家零成本参与")));
        assertFalse(texts.contains("北京婚纱摄影节"));
    }
}
