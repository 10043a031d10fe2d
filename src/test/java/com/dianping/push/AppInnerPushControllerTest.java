package com.dianping.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.base.app.MerApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A customer's new chat message reaches the open workbench: the unread bar counts it, and the push
 * service's message shows the chat banner, whose tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the workbench lays out its unread bar under the module grid.
@Config(application = MerApplication.class, qualifiers = "h1600dp")
public class AppInnerPushControllerTest {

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
    public void aCustomersMessageShowsTheUnreadBarAndTheChatBanner() throws Exception {
        AppHost.waitFor(() -> !Push.getToken(RuntimeEnvironment.getApplication()).isEmpty());
        long unread = host.server.state().list("chatMessages").stream()
                .filter(m -> !m.get("fromShop").getAsBoolean() && !m.get("read").getAsBoolean()).count();
        Activity main = AppHost.open("dpwedmer://home");
        String bar = "您有" + unread + "条未读消息，点击查看";
        // The bar is the workbench's last row, below the screen's fold: the list is scrolled down to
        // it, as a person does, once its row has come in.
        RecyclerView workbench = list(main.getWindow().getDecorView());
        AppHost.waitFor(() -> {
            workbench.scrollToPosition(workbench.getAdapter().getItemCount() - 1);
            return AppHost.texts(main).contains(bar);
        });
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains(bar));

        host.server.customerWrites("1002", "3003", "请问周日可以拍外景吗？");
        String newBar = "您有" + (unread + 1) + "条未读消息，点击查看";
        AppHost.waitFor(() -> banner(main) != null && AppHost.texts(main).contains(newBar));
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains(newBar));
        assertTrue(AppHost.texts(banner(main)).containsAll(List.of("周女士", "请问周日可以拍外景吗？", "花嫁婚纱摄影(徐家汇店)")));

        long now = SystemClock.uptimeMillis();
        banner(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner(main).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("3003", AppHost.next().getData().getQueryParameter("userId"));
        assertNull(banner(main));
    }

    /** The first list under the view. */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static View banner(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG);
    }
}
