package com.dianping.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TabWidget;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Shop moments: the shop's moments, newest first, and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1000dp")
public class MomentsActivityTest {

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

    /** The moments of the shop picked in the web page that the moments from the workbench's 门店动态 open. */
    public static Activity open(String shopId) throws Exception {
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "门店动态");
        AppHost.view(AppHost.open(AppHost.next()), "title_bar_content_container").performClick();
        return AppHost.open(AppHost.link(AppHost.open(AppHost.next()), "dpwedmer://shoptrends?shopid=" + shopId));
    }

    @Test
    public void listsAndDeletesMoments() throws Exception {
        Activity activity = open("1001");
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        AppHost.settle();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.indexOf("本周末外滩样片拍摄花絮。") < texts.indexOf("新到一批法式婚纱，欢迎到店试穿。"));
        assertTrue(texts.toString(), texts.contains("十二月档期开放预约，前十位新人赠送精修相册。"));
        assertFalse(texts.toString(), texts.contains("徐家汇店冬季婚纱照优惠中。"));

        // Delete the newest moment.
        RecyclerView list = (RecyclerView) AppHost.view(activity, "moment_list");
        list.getChildAt(0).findViewById(activity.getResources().getIdentifier("moment_delete", "id", activity.getPackageName())).performClick();
        ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("delete", "id", activity.getPackageName())).performClick();
        AppHost.settle();
        assertTrue(host.server.state().where("feeds", "id", "5003").isEmpty());
        assertFalse(AppHost.texts(activity).contains("本周末外滩样片拍摄花絮。"));
    }
}
