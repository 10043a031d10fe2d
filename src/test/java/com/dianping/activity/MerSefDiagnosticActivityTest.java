/*
 * Checks, under Robolectric, the network diagnosis screen against a local server. Each test starts
 * the host and signs in first, and stops the host afterwards. The screen must show one details
 * text with the push token first, then the device model and the SDK level, and the app version
 * last. Each entry ends in CRLF.
 */
package com.dianping.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dpposwed.AppHost;
import com.dianping.dpposwed.BuildConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Network diagnosis: the screen lists the device's and the push service's details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class MerSefDiagnosticActivityTest {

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
    public void theDeviceAndPushDetailsAreShown() throws Exception {
        // The push token that the push server gave the device.
        AppHost.waitFor(() -> !Push.getToken(RuntimeEnvironment.getApplication()).isEmpty());
        // The token is read only after the wait has seen it non-empty, so the prefix check below
        // cannot pass with an empty token.
        String token = Push.getToken(RuntimeEnvironment.getApplication());
        // No route names the screen yet, so it is opened by its class.
        MerSefDiagnosticActivity activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MerSefDiagnosticActivity.class));
        assertTrue(AppHost.texts(activity).contains("网络诊断"));
        String details = ((TextView) AppHost.view(activity, "pushtoken_text")).getText().toString();
        // The token must be the first entry and the app version the last; the model and SDK
        // entries may sit anywhere between them.
        assertTrue(details, details.startsWith("pushtoken=" + token + "\r\n"));
        assertTrue(details, details.contains("deviceModel=android\r\n"));
        assertTrue(details, details.contains("Android Version=" + Build.VERSION.SDK_INT + "\r\n"));
        assertTrue(details, details.endsWith("appVersion=" + BuildConfig.VERSION_NAME + "\r\n"));
    }
}
