package com.dianping.dpposwed;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.wedmer.activity.SplashScreenActivity;
import com.meituan.epassport.EPassportSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric against the local server, from the launcher through the
 * sign-in to the home screen, then starts it again, when it shows the start ad before home; it
 * prints each screen's visible texts and saves it as a PNG in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screens;

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            show(splash);
            Intent intent = AppHost.next("LoginActivity");
            // The splash has switched the sign-in environment; point it at the local server again.
            EPassportSDK.getInstance().setHost(host.server.url());
            Activity login = AppHost.open(intent);
            show(login);
            ((TextView) AppHost.view(login, "biz_tv_username")).setText("wedshop");
            ((TextView) AppHost.view(login, "biz_tv_password")).setText("wed123456");
            AppHost.tap(AppHost.view(login, "biz_login_btn_account"));
            show(AppHost.open(AppHost.next("MerchantMainActivity")));
            // Started again, the app shows the start ad that its first start fetched, then home.
            show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
            show(AppHost.open(AppHost.next("AdActivity")));
            show(AppHost.open(AppHost.next("MerchantMainActivity")));
        } finally {
            host.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        AppHost.settle();
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + AppHost.texts(activity));
        AppHost.screenshot(activity, String.format("%02d-%s", ++screens, activity.getClass().getSimpleName()));
    }
}
