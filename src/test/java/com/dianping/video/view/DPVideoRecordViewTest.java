/*
 * Checks that a capture-picture manager fetched while no camera is open works on the camera that
 * switchCamera opens afterwards. The test passes if setZoom throws nothing.
 */
package com.dianping.video.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DPVideoRecordViewTest {

    @Test
    public void pictureManagerTakenBeforeTheCameraOpensUsesTheCameraOpenedLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DPVideoRecordView view = new DPVideoRecordView(activity, null);
        // Fetched before any camera exists; the result is discarded.
        view.getCapturePictureManager();

        view.switchCamera();

        // Reads the parameters of the camera that switchCamera opened.
        view.getCapturePictureManager().setZoom(0.5f);
    }
}
