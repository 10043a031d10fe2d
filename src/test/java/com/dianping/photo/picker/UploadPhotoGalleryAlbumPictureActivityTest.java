/*
 * Tests the album picture picker against a content provider registered under the MediaStore
 * authority, which stands in for the device's media store. setUp writes two 300×300 JPEGs into a
 * temporary folder, resets the provider's static flag and counter, and registers it. open starts
 * the picker with MaxNum and SelectNum extras. One test checks that a pick past the caller's limit
 * stays unselected after the edit button is tapped. The other makes the first picture query fail,
 * then checks that choosing the album again queries anew and fills the grid.
 */
package com.dianping.photo.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.dianping.base.app.MerApplication;
import com.dianping.dpposwed.AppHost;
import com.dianping.photo.CustomGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Picking pictures for upload from the phone's albums, within the caller's limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoGalleryAlbumPictureActivityTest {

    /** A media store with one album, "Camera", of two pictures; its picture query fails while failPictures is set. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * The fields are static so the test and the provider instance built by Robolectric share
         * them; setUp resets them because they outlive each test.
         */
        static File[] pictures;
        static boolean failPictures;
        static int pictureQueries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Queries are told apart by projection length. Four columns get the one album row: id
            // 1, the first picture's path, the count 2 and the name Camera. Any other projection
            // is taken as the picture query and counted, even when it then throws. MatrixCursor
            // rejects rows whose length differs from the projection, so the picker's projections
            // must have exactly these column counts.
            if (projection.length == 4) {
                cursor.addRow(new Object[]{1, pictures[0].getPath(), pictures.length, "Camera"});
            } else {
                pictureQueries++;
                if (failPictures) {
                    // Thrown as a denied read would be, so the picker's handling of a failed
                    // picture query is exercised.
                    throw new SecurityException("no permission to read the pictures");
                }
                for (int i = 0; i < pictures.length; i++) {
                    // One row per picture: its path and the numbers 1 and 2.
                    cursor.addRow(new Object[]{pictures[i].getPath(), i + 1});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn();
        // The pictures are written as real JPEG files so the picker has files to read at the paths
        // the provider reports.
        File dir = Files.createTempDirectory("camera").toFile();
        FakeMediaProvider.pictures = new File[]{new File(dir, "a.jpg"), new File(dir, "b.jpg")};
        for (File picture : FakeMediaProvider.pictures) {
            ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        }
        FakeMediaProvider.failPictures = false;
        FakeMediaProvider.pictureQueries = 0;
        // Registering under MediaStore.AUTHORITY sends the picker's media store queries to
        // FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Activity open(int maxNum, int selectNum) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPhotoGalleryAlbumPictureActivity.class)
                .putExtra("MaxNum", maxNum).putExtra("SelectNum", selectNum);
        return AppHost.open(intent);
    }

    @Test
    public void picturesTheCallerHoldsStillCountAfterTheEditorOpens() throws Exception {
        // The caller holds one picture and allows two: one more may be picked here.
        Activity activity = open(2, 1);
        GridView grid = (GridView) AppHost.view(activity, "gridGallery");
        // With two pictures the grid holds three items, so the clicks at positions 1 and 2 land
        // past the first item.
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 3);
        // The caller holds 1 of a maximum of 2, so this pick reaches the limit (1 + 1 = 2).
        grid.performItemClick(null, 1, 1);
        AppHost.tap(AppHost.view(activity, "edit"));
        grid.performItemClick(null, 2, 2);
        // A further pick would make 3, more than 2, so it must stay unselected even after the edit
        // button has been tapped.
        assertFalse(((CustomGallery) grid.getAdapter().getItem(2)).isSeleted);
    }

    @Test
    public void anAlbumWhoseQueryFailedIsAskedAgainWhenChosen() throws Exception {
        FakeMediaProvider.failPictures = true;
        Activity activity = open(-1, 0);
        GridView grid = (GridView) AppHost.view(activity, "gridGallery");
        // Exactly one picture query, the failing one, must have run; settle lets the picker finish
        // handling that failure.
        AppHost.waitFor(() -> FakeMediaProvider.pictureQueries == 1);
        AppHost.settle();

        FakeMediaProvider.failPictures = false;
        ListView albums = (ListView) AppHost.view(activity, "filter_list");
        // Choosing the only album, at position 0, must query its pictures again, and this time the
        // query succeeds.
        albums.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
    }
}
