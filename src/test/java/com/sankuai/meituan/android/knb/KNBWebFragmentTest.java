package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.widget.DefaultTitleBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The KNB container loads its "url" argument into the WebView, runs a page's js://_ call in the
 * handler of that name and answers the page through the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KNBWebFragmentTest {

    public static class EchoJsHandler extends BaseJsHandler {
        @Override
        public void exec() {
            jsCallback(jsBean().argsJson);
        }
    }

    private KNBWebFragment start(String url) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.custom);
        activity.setContentView(root);
        KNBWebFragment fragment = new KNBWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        return fragment;
    }

    @Test
    public void loadsTheUrlArgument() {
        KNBWebFragment fragment = start("https://h.example/page.html");
        WebView webView = fragment.knbWebCompat.getWebView();
        assertNotNull(webView);
        assertEquals("https://h.example/page.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(fragment.knbWebCompat.getTitleBarHost() instanceof DefaultTitleBar);
    }

    @Test
    public void bridgeCallIsAnsweredThroughTheWebView() throws Exception {
        JsHandlerFactory.registerJsHandler("knbEchoTest", EchoJsHandler.class);
        KNBWebFragment fragment = start("https://h.example/page.html");
        WebView webView = fragment.knbWebCompat.getWebView();
        ShadowWebView shadow = shadowOf(webView);

        String call = "js://_?method=knbEchoTest&args=" + java.net.URLEncoder.encode("{\"v\":\"x\"}", "UTF-8") + "&callbackId=c9";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, call));

        String js = shadow.getLastEvaluatedJavascript();
        assertNotNull(js);
        assertTrue(js, js.startsWith("window.DPApp && window.DPApp.callback && window.DPApp.callback('c9',"));
        JSONObject answer = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals("x", answer.getString("v"));
        assertEquals("success", answer.getString("status"));
    }

    @Test
    public void webLinksStayInTheWebView() {
        KNBWebFragment fragment = start("https://h.example/page.html");
        WebView webView = fragment.knbWebCompat.getWebView();
        assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h.example/next.html"));
    }

    @Test
    public void backWithoutHistoryClosesTheScreen() {
        KNBWebFragment fragment = start("https://h.example/page.html");
        fragment.knbWebCompat.onBackPressed();
        assertTrue(fragment.getActivity().isFinishing());
    }
}
