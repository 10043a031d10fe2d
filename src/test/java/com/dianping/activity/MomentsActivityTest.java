/*
 * Exercises the shop moments screen reached from the workbench module. It runs under Robolectric
 * with native graphics and a 1000dp-tall screen, so several rows are laid out and pictures decode
 * to real bitmaps. The static open helper is shared with other tests. One test checks the order of
 * the moments, a seeded moment that stays out, the picture grid, and deleting through the confirm
 * dialog, both on the server and on screen. The other adds ten copies of a seed moment so the list
 * spans two pages, then refreshes while the next page is pending.
 */
package com.dianping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.fragment.MomentsListFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Shop moments: the shop's moments, newest first, with their pictures, and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The moments that the workbench's module opens with no shop chosen yet: the account's own shop's. */
    public static Activity open() throws Exception {
        // Each call starts from the home route and then launches the intent that the module tap
        // started, looked up by the MomentsActivity name.
        Activity main = AppHost.open("dpwedmer://home");
        AppHost.tap(main, "门店动态");
        return AppHost.open(AppHost.next("MomentsActivity"));
    }

    @Test
    public void listsAndDeletesMoments() throws Exception {
        Activity activity = open();
        // Index 1 is the second tab, where the moment list under test lives.
        AppHost.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
        AppHost.screenshot(activity, "moments");
        List<String> texts = AppHost.texts(activity);
        // indexOf compares the order in which texts were collected on screen, so the newest moment
        // must come before the older one.
        assertTrue(texts.toString(), texts.indexOf("本周末外滩样片拍摄花絮。") < texts.indexOf("新到一批法式婚纱，欢迎到店试穿。"));
        assertTrue(texts.toString(), texts.contains("十二月档期开放预约，前十位新人赠送精修相册。"));
        assertFalse(texts.toString(), texts.contains("徐家汇店冬季婚纱照优惠中。"));

        // The newest moment's pictures are fetched from the server and decoded.
        RecyclerView list = (RecyclerView) AppHost.view(activity, "moment_list");
        // Row 0 is the newest moment. The first child of its multi-image view is the grid holding
        // the picture views; ids are resolved by name in the app's package.
        ViewGroup pictures = (ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(activity.getResources().getIdentifier("multiImagView", "id", activity.getPackageName()))).getChildAt(0);
        assertEquals(2, pictures.getChildCount());
        // Native graphics mode lets the fetched picture decode to a bitmap with a real width,
        // checked here as 160.
        assertEquals(160, ((BitmapDrawable) ((ImageView) pictures.getChildAt(1)).getDrawable()).getBitmap().getWidth());

        // Delete the newest moment.
        AppHost.tap(list.getChildAt(0).findViewById(activity.getResources().getIdentifier("moment_delete", "id", activity.getPackageName())));
        // The confirm button belongs to the latest dialog shown, not to the activity, so it is
        // looked up there.
        TextView delete = ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("delete", "id", activity.getPackageName()));
        assertEquals("确定", delete.getText().toString());
        AppHost.tap(delete);
        // Deletion is checked at the server first: the row-0 moment, id 5003, must be gone from
        // the feeds table, and its text from the screen.
        assertTrue(host.server.state().where("feeds", "id", "5003").isEmpty());
        assertFalse(AppHost.texts(activity).contains("本周末外滩样片拍摄花絮。"));
    }

    @Test
    public void pullingToRefreshWhileTheNextPageLoadsShowsTheFirstPage() throws Exception {
        // Thirteen moments: the ten newest fill the first page.
        for (int i = 1; i <= 10; i++) {
            // Each copy is cloned from seed moment 5001 and given ids 6001 to 6010 and distinct
            // content. With the three seeds that makes thirteen moments, more than one page.
            JsonObject feed = host.server.state().where("feeds", "id", "5001").get(0).deepCopy();
            feed.addProperty("id", 6000 + i);
            feed.addProperty("content", "第" + i + "条动态");
            host.server.state().add("feeds", feed);
        }
        Activity activity = open();
        AppHost.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
        RecyclerView list = (RecyclerView) AppHost.view(activity, "moment_list");
        // Scrolling to the last item brings the list's footer into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.settle();

        // The list comes to rest on its footer, which asks for the next page; the user pulls to
        // refresh before that page comes.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MomentsListFragment) {
                // onRefresh is posted to the main looper, not called directly, so it runs from the
                // queue during the next settle, as a user's pull would.
                new Handler(Looper.getMainLooper()).post(((SwipeRefreshLayout.OnRefreshListener) fragment)::onRefresh);
            }
        }
        AppHost.settle();
        // The list goes back to the top so the first page's rows are laid out and their texts
        // collected.
        list.scrollToPosition(0);
        AppHost.settle();
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("第10条动态"));
        // An older seed moment must not appear. After the refresh only the first page is shown,
        // and a late second page must not be appended to it.
        assertFalse(texts.toString(), texts.contains("本周末外滩样片拍摄花絮。"));
    }
}
