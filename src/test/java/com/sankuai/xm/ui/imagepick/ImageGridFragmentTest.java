/*
 * Checks the image picker's static helpers against a fake media store that is installed under the
 * MediaStore authority before each test. The tests cover the image query with and without a
 * bucket, the grouping of images into buckets, the result intent built from picked paths, and the
 * cap on how many images may be picked. The fake provider keeps the last selection, arguments and
 * sort order in static fields, so each test reads them right after its query. Every query
 * overwrites these fields, and nothing resets them between tests.
 */
package com.sankuai.xm.ui.imagepick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageGridFragmentTest {

    /**
     * A media store with three images in two buckets; it answers a bucket selection as the
     * picker's queries ask it, and records the last query.
     */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static so the tests can read what the picker sent without holding the provider instance;
         * every query overwrites all three.
         */
        static String lastSelection;
        static String[] lastArgs;
        static String lastOrder;

        /**
         * The fake ignores sortOrder and returns rows in this order, so the expected newest-first
         * lists rely on it. Bucket "1" holds two images and bucket "2" holds one.
         */
        private static final Object[][] IMAGES = {
                // _data, bucket_id, bucket_display_name (newest first)
                {"/sdcard/DCIM/c.jpg", "1", "Camera"},
                {"/sdcard/Download/b.png", "2", "Download"},
                {"/sdcard/DCIM/a.jpg", "1", "Camera"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            lastSelection = selection;
            lastArgs = selectionArgs;
            lastOrder = sortOrder;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] image : IMAGES) {
                // Any selection arguments are taken as a bucket id in the first position, and the
                // selection text is not parsed. With "1", c.jpg and a.jpg pass and b.png is
                // skipped.
                if (selectionArgs != null && !selectionArgs[0].equals(image[1])) {
                    continue;
                }
                // Columns the fake does not know stay null, so the cursor fits whatever projection
                // the picker asks for.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (MediaStore.Images.Media.DATA.equals(projection[i])) {
                        row[i] = image[0];
                    } else if (MediaStore.Images.Media.BUCKET_ID.equals(projection[i])) {
                        row[i] = image[1];
                    } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i])) {
                        row[i] = image[2];
                    }
                }
                cursor.addRow(row);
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

    @Before
    public void setUp() {
        // Registers the fake under MediaStore's authority so that content resolver queries for
        // media URIs reach it instead of a real store.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void recentImagesAreAllImagesNewestFirst() {
        List<String> images = ImageGridFragment.queryImages(RuntimeEnvironment.getApplication().getContentResolver(), null);

        // With a null bucket no argument filter applies, so all three paths come back in table
        // order.
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/Download/b.png", "/sdcard/DCIM/a.jpg"), images);
        assertNull(FakeMediaProvider.lastSelection);
        // Checks only that the sort starts with the modified-date column; the direction is not
        // checked.
        assertTrue(FakeMediaProvider.lastOrder.startsWith(MediaStore.Images.Media.DATE_MODIFIED));
    }

    @Test
    public void bucketImagesAreSelectedByBucketIdAsParameter() {
        List<String> images = ImageGridFragment.queryImages(RuntimeEnvironment.getApplication().getContentResolver(), "1");

        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"), images);
        // The bucket id must travel as a bound argument behind a "?" placeholder rather than being
        // spliced into the selection text.
        assertEquals(MediaStore.Images.Media.BUCKET_ID + " = ?", FakeMediaProvider.lastSelection);
        assertEquals("1", FakeMediaProvider.lastArgs[0]);
    }

    @Test
    public void bucketsAreGroupedInOrderOfTheirNewestImage() {
        // Camera (bucket 1) comes first because its c.jpg is the first row. It counts 2 images,
        // and Download counts 1.
        List<ImageBucketFragment.Bucket> buckets = ImageBucketFragment.queryBuckets(RuntimeEnvironment.getApplication().getContentResolver());

        assertEquals(2, buckets.size());
        assertEquals("1", buckets.get(0).id);
        assertEquals("Camera", buckets.get(0).name);
        assertEquals(2, buckets.get(0).count);
        assertEquals("2", buckets.get(1).id);
        assertEquals(1, buckets.get(1).count);
    }

    @Test
    public void resultCarriesFileUrisInPickingOrderAndTheOriginFlag() {
        Intent data = ImageGridFragment.buildResult(Arrays.asList("/sdcard/b.png", "/sdcard/a.jpg"), true);

        ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("file", uris.get(0).getScheme());
        assertEquals("/sdcard/b.png", uris.get(0).getPath());
        assertEquals("/sdcard/a.jpg", uris.get(1).getPath());
        // The "isOriginImage" extra carries the flag given as the second argument.
        assertTrue(data.getBooleanExtra("isOriginImage", false));
    }

    @Test
    public void pickCountIsTheLimitCappedAtThePickerMaximum() {
        ImageGridFragment fragment = new ImageGridFragment();
        // A fresh fragment with no limit set allows one image.
        assertEquals(1, fragment.getMaxCount());
        fragment.setLimit(9);
        assertEquals(9, fragment.getMaxCount());
        fragment.setLimit(100);
        // 100 exceeds the activity's maximum, so the maximum is returned instead.
        assertEquals(ImagePickActivity.PERCENT_IMAGE_MAX_COUNT, fragment.getMaxCount());
    }
}
