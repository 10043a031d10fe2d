/*
 * Takes a still picture with an android.hardware.Camera, applies a zoom fraction, rotates the JPEG
 * by 90 degrees and writes it to a chosen file. takePicture stores the target path in a field,
 * sets the requested flash mode and starts capture with three callbacks. The shutter callback
 * turns the flash off, and the JPEG callback decodes, rotates and saves to the stored path, then
 * restarts the preview. The path is read only when the JPEG callback runs, so it holds whatever
 * the most recent takePicture call set.
 */
package com.dianping.video.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.dianping.util.FileUtils;

import java.io.File;

/**
 * 拍照管理类
 */
public class CapturePictureManager {
    private static final String TAG = "CapturePictureManager";
    private Camera mCamera;
    /**
     * Caches the camera's maximum zoom index on the first setZoom call; a value of zero or less
     * means it has not been read yet.
     */
    private int mCameraZoom;
    private String mOutputPicturePath;

    public CapturePictureManager(Camera camera) {
        mCamera = camera;
    }

    /**
     * 设置Zoom倍数
     * @param zoom 0.0-1.0
     */
    public void setZoom(float zoom) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            if (mCameraZoom <= 0) {
                mCameraZoom = parameters.getMaxZoom();
            }
            // The fraction is multiplied by the maximum index and truncated, e.g. a maximum of 60
            // and zoom 0.5 give index 30; zoom is not clamped, so values outside 0.0-1.0 reach the
            // camera unchanged.
            parameters.setZoom((int) (mCameraZoom * zoom));
            mCamera.setParameters(parameters);
        }
    }

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            // Runs at the moment of capture; any flash mode other than off is switched to off, and
            // the parameters are written back even when nothing changed.
            Camera.Parameters p = mCamera.getParameters();
            if (p.getFlashMode() != null && !p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            mCamera.setParameters(p);
        }
    };
    private Camera.PictureCallback mRawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix m = new Matrix();
            // Rotates about the bitmap centre, and createBitmap with this matrix yields a new
            // bitmap with width and height swapped, e.g. 1920x1080 becomes 1080x1920.
            m.setRotate(90, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            FileUtils.put(new File(mOutputPicturePath), bitmap);

            // The camera stops its preview after takePicture, so it must be restarted before
            // another shot; each step has its own try so startPreview is still attempted if
            // stopPreview throws.
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            try {
                mCamera.startPreview();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    };

    /**
     * flash must be a Camera.Parameters flash mode string and is passed on unchanged.
     */
    public void takePicture(String pictureSavePath, String flash ) {
        mOutputPicturePath = pictureSavePath;
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(flash);
        mCamera.setParameters(parameters);
        mCamera.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);
    }

}
