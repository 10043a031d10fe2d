package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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
    public void theDeviceDetailsAreShownAndTheDiagnosisIsReported() throws Exception {
        // No route names the screen yet, so it is opened by its class.
        MerSefDiagnosticActivity activity = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), MerSefDiagnosticActivity.class));
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.contains("网络诊断"));
        String details = ((TextView) AppHost.view(activity, "pushtoken_text")).getText().toString();
        assertTrue(details.contains("deviceModel=android"));
        assertTrue(details.contains("appVersion="));

        AppHost.tap(AppHost.view(activity, "diag_start"));
        texts = AppHost.texts(activity);
        assertTrue(texts.contains("诊断完成，诊断信息已上报"));
        assertFalse(texts.contains("开始诊断"));
    }
}
