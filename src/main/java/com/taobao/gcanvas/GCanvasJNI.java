package com.taobao.gcanvas;

import android.util.Log;

/**
 * Plain stand-in for the native canvas renderer: the native library is not available on this
 * build, so canvas commands are only logged.
 */
public class GCanvasJNI {

    private static final String TAG = "GCanvasJNI";

    public static void render(int type, String canvasId, String commands) {
        Log.d(TAG, "render " + canvasId + ": " + (commands == null ? 0 : commands.length()) + " chars");
    }

    public static void setWrapperContextType(String canvasId, int type) {
    }

    public static void setWrapperDevicePixelRatio(String canvasId, double ratio) {
    }

    public static void setWrapperHiQuality(String canvasId, boolean hiQuality) {
    }
}
