package com.dianping.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.UserMainFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Editing a shop photo: the shop list page of the mine tab opens a photo in the editor, which renames it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class UploadPhotoEditActivityTest {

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
    public void aShopPhotoOpensFromTheShopListAndIsRenamed() throws Exception {
        // The Mine tab comes from UserMainFragmentTest's helper; its shop-list entry starts a web
        // activity whose intent carries the page address in its url query parameter.
        Activity main = UserMainFragmentTest.mine();
        AppHost.tap(main, "门店列表");
        Activity web = AppHost.open(AppHost.next());
        // The page is fetched from that address, so its HTML can be searched as text.
        String html = AppHost.page(web.getIntent().getData().getQueryParameter("url"));
        assertTrue(html, html.contains("花嫁婚纱摄影(徐家汇店)"));

        // The page's first photo calls the app's photo editor through the page's bridge.
        String link = html.substring(html.indexOf("href=\"js://") + 6);
        link = link.substring(0, link.indexOf('"'));
        WebView webView = (WebView) AppHost.view(web, "layout_webview");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        UploadPhotoEditActivity editor = AppHost.open(AppHost.next("UploadPhotoEditActivity"));
        List<String> texts = AppHost.texts(editor);
        // Before any edit the editor shows the texts 1/2 and the photo's current title.
        assertTrue(texts.toString(), texts.containsAll(List.of("1/2", "门店外景")));

        AppHost.tap(AppHost.view(editor, "btn_edit"));
        // The edit tap leaves a dialog whose view is an EditText; the text set in it is sent as
        // the new title when the positive button is tapped.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("门店正门");
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Both the server's record and the editor's own texts must show the new title.
        assertEquals("门店正门", host.server.state().where("shopPhotos", "picId", "9101").get(0).get("title").getAsString());
        assertTrue(AppHost.texts(editor).contains("门店正门"));
    }

    @Test
    public void aShopPhotoIsRenamedAfterTheEditorIsRecreated() throws Exception {
        AppHost.tap(UserMainFragmentTest.mine(), "门店列表");
        Activity web = AppHost.open(AppHost.next());
        String html = AppHost.page(web.getIntent().getData().getQueryParameter("url"));
        String link = html.substring(html.indexOf("href=\"js://") + 6);
        link = link.substring(0, link.indexOf('"'));
        WebView webView = (WebView) AppHost.view(web, "layout_webview");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        UploadPhotoEditActivity editor = AppHost.open(AppHost.next("UploadPhotoEditActivity"));

        // The screen turns: the editor is made again from its saved state.
        Bundle state = new Bundle();
        // The state is saved and a new editor is built from the same intent with setup(state),
        // which runs its start-up with that bundle as after a rotation; the old instance is not
        // used again.
        editor.onSaveInstanceState(state);
        editor = Robolectric.buildActivity(UploadPhotoEditActivity.class, editor.getIntent()).setup(state).get();
        // Lets work started while the editor is rebuilt finish before the edit button is tapped.
        AppHost.settle();
        AppHost.tap(AppHost.view(editor, "btn_edit"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("门店正门");
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("门店正门", host.server.state().where("shopPhotos", "picId", "9101").get(0).get("title").getAsString());
    }
}
