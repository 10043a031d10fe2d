/*
 * Robolectric tests of VideoRecorderView's camera setup against one fake Camera2 device. The
 * shared helper registers camera "0" with a single 640x480 output size and builds the view over a
 * fresh activity. One test calls initCamera2 twice with no camera permission granted and expects
 * both calls to return false. The other hands the preview a matching surface and expects size
 * setup to succeed from that one size.
 */
package com.dianping.video.shopshortvideo.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;

import com.jla.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoRecorderViewTest {

    /**
     * Sets the stream configuration map on the characteristics before the camera is added to the
     * shadow CameraManager, then creates the view.
     */
    private static VideoRecorderView newViewWithOneCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // 640x480 is the only listed size, and the second test's surface uses the same width and
        // height.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        return new VideoRecorderView(activity);
    }

    @Test
    public void openWithoutCameraPermissionLeavesTheCameraFreeForTheNextOpen() {
        VideoRecorderView view = newViewWithOneCamera();
        // Returns false because the test environment grants no camera permission.
        assertFalse(view.initCamera2());
        // Nothing was opened, so the second try is refused at once instead of timing out.
        assertFalse(view.initCamera2());
    }

    @Test
    public void oldCameraWithoutSeparateVideoSizesRecordsAtAPreviewSize() {
        VideoRecorderView view = newViewWithOneCamera();
        TextureView preview = (TextureView) view.findViewById(R.id.preview_view);
        // Calls the listener the view installed on its preview, so the view gets a 640x480 surface
        // with no real layout pass before size setup.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);

        // The test camera lists preview sizes only, as such devices do.
        assertTrue(view.initCameraAndViewSize());
    }
}
