package com.dianping.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.uploadphoto.UploadToken;
import com.dianping.video.model.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Rules of the image manager's type detection, disk cache and upload token, and of VideoData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaLogicTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[32];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void imageTypeFromHeader() {
        assertEquals(ImageTypeHelper.ImageType.JPEG, ImageTypeHelper.getType(bytes(0xff, 0xd8, 0xff, 0xe0)));
        assertEquals(ImageTypeHelper.ImageType.GIF, ImageTypeHelper.getType("GIF89a".getBytes()));
        byte[] png = bytes(0x89, 'P', 'N', 'G');
        png[25] = 6;
        assertEquals(ImageTypeHelper.ImageType.PNG_A, ImageTypeHelper.getType(png));
        png[25] = 2;
        assertEquals(ImageTypeHelper.ImageType.PNG, ImageTypeHelper.getType(png));
        byte[] webp = bytes('R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P', 'V', 'P', '8', 'X', 0, 0, 0, 0, 0x02);
        assertEquals(ImageTypeHelper.ImageType.ANIMATED_WEBP, ImageTypeHelper.getType(webp));
        assertEquals(ImageTypeHelper.ImageType.UNKNOWN, ImageTypeHelper.getType(new byte[]{1, 2}));
        assertEquals(ImageTypeHelper.ImageType.UNKNOWN, ImageTypeHelper.getType("/no/such/file"));
    }

    @Test
    public void diskCacheStoresAndExpires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiskCacheHelper.init(app);
        File raw = new File(app.getCacheDir(), "raw.tmp");
        FileOutputStream out = new FileOutputStream(raw);
        out.write(new byte[]{1, 2, 3});
        out.close();

        assertNull(DiskCacheHelper.get(CacheBucket.ICON, "key1"));
        String cached = DiskCacheHelper.put(raw.getPath(), CacheBucket.ICON, "key1");
        assertFalse(raw.exists());
        File hit = DiskCacheHelper.get(CacheBucket.ICON, "key1");
        assertNotNull(hit);
        assertEquals(cached, hit.getPath());
        // Another bucket is another folder.
        assertNull(DiskCacheHelper.get(CacheBucket.DEFAULT, "key1"));

        // Older than the bucket's day limit counts as missing.
        hit.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        assertNull(DiskCacheHelper.get(CacheBucket.ICON, "key1"));
    }

    @Test
    public void uploadTokenValidity() {
        UploadToken valid = new UploadToken("sig", 100, 60000);
        assertTrue(valid.isValid());
        assertFalse(new UploadToken("", 100, 60000).isValid());
        assertFalse(new UploadToken("sig", 100, -1).isValid());
        assertTrue(valid.isFreshierThan(null));
        assertTrue(new UploadToken("sig", 100, 120000).isFreshierThan(valid));
        assertFalse(valid.isFreshierThan(new UploadToken("sig", 100, 120000)));
    }

    @Test
    public void videoDataNeedsFileAndLength() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.MP4");
        new FileOutputStream(file).close();
        VideoData data = new VideoData();
        assertFalse(data.isValid());
        data.videoPath = file.getPath();
        assertEquals("MP4", data.getSuffix());
        assertFalse(data.isValid());
        data.videoDuration = 1000;
        assertTrue(data.isValid());
        file.delete();
        assertFalse(data.isValid());
    }
}
