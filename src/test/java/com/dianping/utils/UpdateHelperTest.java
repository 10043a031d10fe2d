package com.dianping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dianping.base.app.MerApplication;
import com.dianping.download.DefaultDownloadService;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The update: when the config names a newer version the main screen shows the update dialog;
 * confirming downloads the package from the local server, and once its md5 matches the config's
 * the next confirm hands it to the installer. A package whose md5 does not match is not installed;
 * with no newer version the Mine tab's update row says the app is current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class UpdateHelperTest {

    private AppHost host;
    private String apkUrl;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        apkUrl = host.server.url() + "/download/wedmer-5.19.0.apk";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        offer(md5(apkUrl));
        confirmAgainFromMine(confirmAndDownload());
        Intent install = AppHost.next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("wedmer-5.19.0.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void aPackageWithTheWrongMd5IsNotInstalled() throws Exception {
        offer("0123456789abcdef0123456789abcdef");
        confirmAgainFromMine(confirmAndDownload());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // It is downloaded again instead.
        assertEquals(DefaultDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theMineTabsUpdateRowSaysTheAppIsCurrentWhenNoNewerVersionIsOffered() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "我的");
        AppHost.tap(main, "版本更新");

        assertEquals("已经是最新版本~", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    /** The config offers version 5.19.0 at the local server's package with the given md5. */
    private void offer(String md5) {
        host.server.state().list("appConfig").stream().filter(i -> i.get("name").getAsString().equals("versionName"))
                .forEach(i -> i.addProperty("value", "5.19.0"));
        add("downUrl", apkUrl);
        add("apkMd5", md5);
    }

    private void add(String name, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("value", value);
        host.server.state().add("appConfig", item);
    }

    /**
     * Opens the main screen, confirms its update dialog and runs the download it starts; returns
     * the main screen.
     */
    private Activity confirmAndDownload() throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("修复已知问题，提升稳定性", shadowOf(dialog).getMessage().toString());
        AppHost.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent download;
        while ((download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !download.getComponent().getClassName().equals(DefaultDownloadService.class.getName())) {
            continue;
        }
        assertNotNull(download);
        assertEquals(apkUrl, download.getStringExtra("url"));
        Robolectric.buildIntentService(DefaultDownloadService.class, download).create().handleIntent();
        return main;
    }

    /** Confirms the update dialog again, as the Mine tab's update row shows it once downloaded. */
    private static void confirmAgainFromMine(Activity main) throws Exception {
        AppHost.tap(main, "我的");
        AppHost.tap(main, "版本更新");
        AppHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static String md5(String url) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new URL(url).openStream()) {
            digest.update(in.readAllBytes());
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
