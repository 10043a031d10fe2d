/*
 * Drives the moment publishing screen against a local server that is started, and signed in to,
 * for each test. One test writes a text, opens the topics page, picks two pictures through the
 * picker's result and takes one off again, then publishes. It then checks what the server recorded
 * (one upload and one feed) and that the screen's daily count went down. The other test seeds
 * three moments dated today, so the screen opens already at its daily limit and refuses to
 * publish. setUp grants the camera and storage permissions before any screen opens, and tearDown
 * stops the host.
 */
package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dianping.activity.MomentsActivityTest;
import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Publishing a moment with a picture: of the pictures picked, those not taken off again are
 * uploaded, then the moment is published.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class, qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsPublishFragmentTest {

    /**
     * The app host for the running test; both tests read and seed its server's state through
     * host.server.state().
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        // Granted on the application before the moments screen opens, so the picker tap and the
        // media store writes below run with these permissions in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void publishesMomentWithPicture() throws Exception {
        Activity activity = MomentsActivityTest.open();
        List<String> texts = AppHost.texts(activity);
        // Before anything is published the quota reads 3; after one publish the same text is
        // expected to read 2.
        assertTrue(texts.toString(), texts.containsAll(List.of("今天还可以发布3条动态", "店铺活动", "发布")));

        // The topic row opens the topics that a moment can join.
        assertEquals(View.VISIBLE, AppHost.view(activity, "moment_topic_info").getVisibility());
        AppHost.tap(AppHost.view(activity, "wedmer_layout_add_topic_icon"));
        // The topic row starts a web page; AppHost.page loads the url from the intent's url query
        // parameter so its content can be checked.
        String topics = AppHost.page(AppHost.next().getData().getQueryParameter("url"));
        assertTrue(topics, topics.contains("#冬季婚纱照#"));

        // Pick a picture from the phone: the picker answers its path, the media store its content.
        ((EditText) AppHost.view(activity, "moments_content")).setText("新店开业，欢迎到店咨询。");
        // The grid's first child is the add cell; tapping it starts the picker, whose intent is
        // expected to carry the jla scheme.
        AppHost.tap(((ViewGroup) AppHost.view(activity, "multiImagVideoView")).getChildAt(0));
        Intent picker = AppHost.next();
        assertEquals("jla", picker.getData().getScheme());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4x4 RGB picture encoded as JPEG; both files get these same bytes, and the server's
        // recorded upload size is compared with their count.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"moment.jpg", "other.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The media store row gives a file path in its DATA column but no file, so the parent
            // directories are made and the bytes written at that path.
            Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor cursor = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                paths.add(cursor.getString(0));
            }
            new File(paths.get(paths.size() - 1)).getParentFile().mkdirs();
            Files.write(new File(paths.get(paths.size() - 1)).toPath(), jpeg.toByteArray());
        }
        // The picker's answer lists both paths under selectedPhotos, so the grid shows two picked
        // pictures.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPhotos", paths));
        AppHost.settle();
        // Two pictures picked; the second's remove mark takes it off again.
        ViewGroup pictures = (ViewGroup) AppHost.view(activity, "multiImagVideoView");
        AppHost.screenshot(activity, "moments-publish");
        // The second cell's picture_delete mark, looked up by resource name, takes other.jpg off,
        // so exactly one upload is expected.
        AppHost.tap(pictures.getChildAt(1).findViewById(activity.getResources().getIdentifier("picture_delete", "id", activity.getPackageName())));

        AppHost.tap(AppHost.view(activity, "publish_btn"));
        // Settles at most 20 times, stopping once a feed with this text is at the server; if it
        // never comes, the assertions below fail rather than the loop hanging.
        for (int i = 0; i < 20 && host.server.state().where("feeds", "content", "新店开业，欢迎到店咨询。").isEmpty(); i++) {
            AppHost.settle();
        }
        assertEquals(1, host.server.state().list("uploads").size());
        JsonObject upload = host.server.state().list("uploads").get(0);
        assertEquals(jpeg.size(), upload.get("size").getAsInt());
        // The upload url begins with the server's own url plus /upload/pic, and the feed's picList
        // is that single url as a plain string.
        assertTrue(upload.get("url").getAsString(), upload.get("url").getAsString().startsWith(host.server.url() + "/upload/pic"));
        JsonObject feed = host.server.state().where("feeds", "content", "新店开业，欢迎到店咨询。").get(0);
        assertEquals("1001", feed.get("shopId").getAsString());
        assertEquals(upload.get("url").getAsString(), feed.get("picList").getAsString());
        AppHost.waitFor(() -> AppHost.texts(activity).contains("今天还可以发布2条动态"));
        assertTrue(AppHost.texts(activity).contains("今天还可以发布2条动态"));
    }

    @Test
    public void refusesPublishingOverTheDailyLimit() throws Exception {
        // Three copies of the first seeded feed, with ids 6000 to 6002 and today's date, reach the
        // screen's limit of 3 moments a day.
        for (int i = 0; i < 3; i++) {
            JsonObject feed = host.server.state().list("feeds").get(0).deepCopy();
            feed.addProperty("id", 6000 + i);
            feed.addProperty("date", LocalDate.now().toString());
            host.server.state().add("feeds", feed);
        }
        Activity activity = MomentsActivityTest.open();
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("今天的动态已发满3条，明天再来吧"));
        assertFalse(AppHost.view(activity, "publish_btn").isEnabled());
    }
}
