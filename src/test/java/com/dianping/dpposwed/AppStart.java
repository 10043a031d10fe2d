package com.dianping.dpposwed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.wedmer.activity.SplashScreenActivity;
import com.meituan.epassport.EPassportSDK;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric against the local server, from the launcher through the
 * sign-in to the home screen, printing each screen's visible texts and saving it as a PNG in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screens;

    @Test
    public void start() throws Exception {
        // Frames run only when the clock moves, so a frame callback that re-posts itself can't keep
        // the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        LocalServer server = LocalServer.seeded().start();
        NVGlobal.setDebug(true);
        NVAppMockManager.instance().setMockUrl(server.url());
        NVAppMockManager.instance().mock(true, false);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            show(splash);
            Intent intent = follow();
            // The splash has switched the sign-in environment; point it at the local server.
            EPassportSDK.getInstance().setHost(server.url());
            Activity login = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            show(login);
            ((TextView) view(login, "biz_tv_username")).setText("wedshop");
            ((TextView) view(login, "biz_tv_password")).setText("wed123456");
            view(login, "biz_login_btn_account").performClick();
            intent = follow();
            Activity home = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            show(home);
        } finally {
            NVAppMockManager.instance().mock(false, false);
            server.stop();
        }
    }

    /** Lets the app run until it starts another screen, and returns that screen's intent. */
    private Intent follow() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("opens " + next);
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen opened");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Prints the screen's visible texts and saves it as target/screens/NN-Name.png. */
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir,
                    String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName())))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
