package com.dianping.photo.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks camera picture and preview sizes for a view's aspect ratio.
 */
public class CameraParamUtil {

    private static final float RATE_TOLERANCE = 0.05f;
    private static final CameraParamUtil INSTANCE = new CameraParamUtil();

    public static CameraParamUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The smallest size wider than minWidth whose aspect ratio is rate (either orientation);
     * without one, the size whose ratio is closest.
     */
    public Camera.Size getPictureSize(List<Camera.Size> sizes, int minWidth, float rate) {
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return a.width - b.width;
            }
        });
        float target = landscape(rate);
        for (Camera.Size size : sorted) {
            if (size.width > minWidth && Math.abs(landscape(size.width / (float) size.height) - target) <= RATE_TOLERANCE) {
                return size;
            }
        }
        Camera.Size best = sorted.get(sorted.size() - 1);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sorted) {
            float diff = Math.abs(landscape(size.width / (float) size.height) - target);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private static float landscape(float rate) {
        return rate >= 1 ? rate : 1 / rate;
    }
}
