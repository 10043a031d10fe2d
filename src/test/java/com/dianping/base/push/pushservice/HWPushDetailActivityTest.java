package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.base.app.MerApplication;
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

/**
 * A push message that comes while the main screen is not in front is shown as a notification; a
 * tap opens its url in the app. The second merchant is signed in: a shop's pushes go to its own account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
public class HWPushDetailActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn("aishangwed", "ais123456");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theNotificationOpensTheMessageUrl() throws Exception {
        // A customer of the signed-in merchant's shop.
        JsonObject customer = host.server.state().list("chatUsers").get(0).deepCopy();
        customer.addProperty("userId", "3004");
        customer.addProperty("shopId", "2001");
        host.server.state().add("chatUsers", customer);
        Context app = RuntimeEnvironment.getApplication();
        AppHost.waitFor(() -> !Push.getToken(app).isEmpty());
        // The main screen reports the push token, then goes out of front.
        Robolectric.buildActivity(MerchantMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://workbench")))
                .setup().pause();

        host.server.customerWrites("2001", "3004", "明天下午有空吗？");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("明天下午有空吗？", shadowOf(notification).getContentText().toString());

        AppHost.open(shadowOf(notification.contentIntent).getSavedIntent());
        Uri chat = AppHost.next().getData();
        assertEquals("chatdetaillist", chat.getHost());
        assertEquals("3004", chat.getQueryParameter("userId"));
    }

    @Test
    public void aTapThatComesAsALinkOpensTheMessageUrl() throws Exception {
        // The vendor push service hands the message as the activity's data, with no action.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), HWPushDetailActivity.class)
                .setData(Uri.parse("dpmtpush://push?detail=" + Uri.encode("{\"url\":\"dpwedmer://chatdetaillist?userId=3004\"}")));
        Robolectric.buildActivity(HWPushDetailActivity.class, tap).setup();
        Uri chat = AppHost.next().getData();
        assertEquals("chatdetaillist", chat.getHost());
        assertEquals("3004", chat.getQueryParameter("userId"));
    }
}
