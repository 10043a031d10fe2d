package com.dianping.base.activity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.util.List;

/**
 * A Picasso page by URL: a scanned debug link to a script at the local server opens the page, which
 * shows what the script computes from the link's values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoActivityTest {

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
    public void scannedLinkShowsTheTextsTheScriptComputes() throws Exception {
        String script = host.server.url() + "/picasso/quotation.js?name=" + URLEncoder.encode("甲", "utf-8")
                + "&items=" + URLEncoder.encode("婚纱照,跟拍,化妆", "utf-8") + "&prices=299,199,99";
        // The scanner hands the scanned text on to the debug link parser.
        Intent scanned = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://parseqrurl"));
        scanned.putExtra("qrurl", URLEncoder.encode("dianping://playpicasso?url=" + URLEncoder.encode(script, "utf-8"), "utf-8"));
        AppHost.open(scanned);
        Intent page = AppHost.next("PicassoActivity");
        PicassoActivity activity = AppHost.open(page);
        List<String> texts = AppHost.texts(activity);
        for (int i = 0; i < 20 && !texts.contains("共3件，合计597元"); i++) {
            AppHost.settle();
            texts = AppHost.texts(activity);
        }
        AppHost.screenshot(activity, "picasso-page");

        assertTrue(texts.toString(), texts.containsAll(List.of("报价单", "你好，甲", "婚纱照  299元", "共3件，合计597元")));
    }
}
