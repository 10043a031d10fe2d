/*
 * Camera preview-and-record view on the legacy Camera API: it opens the selected camera onto the
 * base view's SurfaceTexture, picks a preview and picture size near 16:9 and at least 1280 wide,
 * and recycles one NV21 callback buffer per frame. Recording unlocks the camera and hands it to a
 * MediaRecorder that VideoUtils configures with the stored path, rotation, channels, bitrate and
 * location. The bIsInit flag links the calls: init and switchCamera set it from initCamera,
 * releaseCamera clears it, and startRecord calls init again while it is false. onPause and
 * exitRecord release the recorder before the camera.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.video.manager.CapturePictureManager;
import com.dianping.video.util.VideoCIUtils;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 录像界面
 */
public class DPVideoRecordView extends DPVideoBaseView implements Camera.PreviewCallback {
    /**
     * Opened by initCamera and nulled by releaseCamera; onSurfaceInit also briefly opens and
     * releases the front camera in this field before init reopens it.
     */
    protected Camera mCamera;
    /**
     * Set by the first preview callback and cleared by releaseCamera; onDrawFrame uses it to
     * decide between consuming and drawing the texture.
     */
    private boolean isPreviewing;
    /**
     * Stays null until setVideoPath receives a non-empty path, and is passed to
     * VideoUtils.initMediaRecorder on each start.
     */
    private String mRecordVideoPath;
    private static final String TAG = "DPVideoRecordView";
    /**
     * Used only for the recorded file through initMediaRecorder, not for the preview, and read at
     * the next startRecord.
     */
    protected int mRotationDegree = 0;
    private CapturePictureManager mCapturePictureManager;
    /**
     * Starts at 0, which is the back camera constant, and switchCamera toggles it.
     */
    protected int cameraId;
    /**
     * Reused across camera opens and replaced only when a larger preview size needs more room.
     */
    private byte[] mCallbackBuffer;

    public DPVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指定录制视频路径
     *
     * @param path 文件目录
     */
    public void setVideoPath(String path) {
        // Null or empty paths are ignored, so the previous path stays in effect.
        if (!TextUtils.isEmpty(path)) {
            mRecordVideoPath = path;
        }
    }

    /**
     * 开始录制
     *
     * @return 成功失败
     */
    public boolean startRecord() {
        // Reopens the camera after a release or a failed switch; the result is not checked here
        // because initRecord decides from mCamera alone.
        if (!bIsInit) {
            init();
        }
        boolean initrecord = false;
        try {
            initrecord = initRecord();
            if (initrecord) {
                long startTime = System.currentTimeMillis();
                mMediaRecorder.start();
                Log.d(TAG, " mMediaRecorder.start() cost=" + (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            initrecord = false;
            e.printStackTrace();
        }
        return initrecord;
    }

    /**
     * 设置编码参数
     *
     * @param channels 声道
     * @param bitrate  码率
     */
    public void setParams(int channels, int bitrate) {
        // Stored values take effect only at the next initRecord.
        this.channels = channels;
        this.bitrate = bitrate;
    }

    /**
     * 设置地理位置
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void setLocation(float latitude, float longitude) {
        // Applied only when within plus or minus 90 and 180; the defaults 91 and 181 fail that
        // check, so no location is written until this is called.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 获取相机
     *
     * @return Camera
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * 停止录制
     *
     * @return 是否成功
     */
    public boolean stopRecord() {
        // Listeners and the preview display are cleared before stop. stop throws if the recorder
        // never started or captured no data, and after releaseRecord the null recorder throws too;
        // each case returns false.
        boolean isSuccess = true;
        try {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.stop();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 退出录制与释放相机
     */
    public void exitRecord() {
        // The recorder is released before the camera because it was using the unlocked camera.
        stopRecord();
        releaseRecord();
        releaseCamera();
    }

    /**
     * 返回录制的文件路径
     *
     * @return 文件路径
     */
    public String getRecordVideoPath() {
        return mRecordVideoPath;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears bIsInit through releaseCamera, so the next startRecord reopens the camera.
        releaseRecord();
        NovaCodeLog.i(DPVideoRecordView.class, TAG, "releaseCamera start");
        releaseCamera();
        NovaCodeLog.i(DPVideoRecordView.class, TAG, "releaseCamera end");
    }

    @Override
    protected int getVideoWidth() {
        // The static size is written by setCameraParams, so it reflects the last preview size
        // chosen by any instance.
        return PREVIEW_RESOLUTION_WIDTH;
    }

    @Override
    protected int getVideoHeight() {
        return PREVIEW_RESOLUTION_HEIGHT;
    }

    @Override
    protected void onSurfaceInit() {
        try {
            // Probes the front camera once for its widest preview size and then releases it so
            // that init can open cameraId. If opening fails, the exception is swallowed and the
            // size stays null, so the probe runs again on the next surface init.
            if (mFrontCameraMaxSize == null) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                Camera.Parameters param = mCamera.getParameters();
                List<Camera.Size> supportSize2 = param.getSupportedPreviewSizes();
                int max = 0;
                for (Camera.Size size : supportSize2) {
                    // Strict comparison keeps the first of several sizes that share the greatest
                    // width.
                    if (size.width > max) {
                        mFrontCameraMaxSize = size;
                        max = size.width;
                    }
                }
                mCamera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * 获取前置摄像头最大分辨率
     *
     * @return 前置摄像头宽度最大的预览尺寸
     */
    public Camera.Size getFrontCameraMaxSize() {
        return mFrontCameraMaxSize;
    }

    private boolean init() {
        makeSureRotation();
        // The view's context must be an Activity; here the orientation is only logged, and
        // initCamera applies it.
        int camera_orientation = VideoUtils.getCameraDisplayOrientation((Activity) (getContext()), cameraId);
        Log.d(TAG, " CameraDisplayOrientation = " + camera_orientation);
        boolean initcamera;
        NovaCodeLog.i(DPVideoRecordView.class, TAG, "initCamera start");
        initcamera = initCamera();//onsurfacecreate中会执行初始化，在这可能会重复初始化
        NovaCodeLog.i(DPVideoRecordView.class, TAG, "initCamera end");
        Log.d("initcamera", "old camera api    " + initcamera);
        bIsInit = initcamera;
        return initcamera;
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Back becomes front and any other id becomes back, so 0 goes to 1 and 1 goes back to 0.
        cameraId = cameraId != Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Log.d(TAG, "switchCamera cameraId = " + cameraId);
        // The old camera is released before the rotation and flip are changed and the new camera
        // is opened.
        releaseCamera();
        makeSureRotation();
        // The front camera gets one of two flip settings, chosen by hasFrontCameraReverse; the
        // back camera clears both.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (VideoCIUtils.hasFrontCameraReverse()) {
                flipVideo(true, false);
            } else {
                flipVideo(false, true);
            }
        } else {
            flipVideo(false, false);
        }
        // Mirrors whether the camera opened, so startRecord retries init when it did not.
        bIsInit = initCamera();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until the first preview frame arrives, the texture is consumed without being drawn.
        if (!isPreviewing) {
            mSurfaceTexture.updateTexImage();
        } else {
            super.onDrawFrame(gl);
        }
    }

    /**
     * 获取相机ID
     *
     * @return 相机ID
     */
    public int getCameraId() {
        return cameraId;
    }

    private void makeSureRotation() {
        // The back camera uses 90, or 270 when hasCameraReverse is true; the front camera uses
        // 270; any other id keeps the previous rotation.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mRotation = Rotation.ROTATION_90;
            if (VideoCIUtils.hasCameraReverse()) {
                mRotation = Rotation.ROTATION_270;
            }
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotation = Rotation.ROTATION_270;
        }
    }

    protected boolean initCamera() {
        boolean initCamera = true;
        try {
            // Camera.open throws when the camera is busy or missing, and the catch turns that into
            // false.
            mCamera = Camera.open(cameraId);
            // The picture manager is built again for the camera opened here.
            mCapturePictureManager = null;
            // Without a surface texture, the camera stays open but false is returned, so bIsInit
            // stays false.
            if (mCamera != null && mSurfaceTexture != null) {
                setCameraParams();
                mCamera.setDisplayOrientation(VideoUtils.getCameraDisplayOrientation((Activity) (getContext()), cameraId));
                mCamera.setPreviewTexture(mSurfaceTexture);
                // The preview size is read back after setCameraParams so that the buffer matches
                // what the camera accepted.
                int width = mCamera.getParameters().getPreviewSize().width;
                int height = mCamera.getParameters().getPreviewSize().height;
                // NV21 uses 12 bits per pixel, so 1280x720 needs 921600 * 3 / 2 = 1382400 bytes.
                if (mCallbackBuffer == null || mCallbackBuffer.length < width * height * 3 / 2) {
                    // NV21 预览帧大小
                    mCallbackBuffer = new byte[width * height * 3 / 2];
                }
                // With one buffer, callbacks stop after the first frame unless onPreviewFrame
                // hands the buffer back.
                mCamera.addCallbackBuffer(mCallbackBuffer);
                mCamera.setPreviewCallbackWithBuffer(this);
                mCamera.startPreview();
            } else {
                initCamera = false;
            }
        } catch (Exception e) {
            initCamera = false;
            e.printStackTrace();
        }
        return initCamera;
    }

    private void setCameraParams() {
        if (mCamera != null) {
            // The supported sizes and rates are logged only for diagnostics; the choice below uses
            // the two size lists.
            Camera.Parameters param = mCamera.getParameters();
            List<Camera.Size> supportSize = param.getSupportedPreviewSizes();
            for (Camera.Size s : supportSize) {
                Log.d("supportPreviewSize", "width :" + s.width + "    height : " + s.height + "    rate  :" + (s.width * 1.0f / s.height));
            }
            List<Camera.Size> supportPictureSize = param.getSupportedPictureSizes();
            for (Camera.Size s : supportPictureSize) {
                Log.d("supportPictureSize", "width :" + s.width + "    height : " + s.height + "    rate  :" + ((float) s.width / s.height));
            }
            List<Integer> previewFrameRates = param.getSupportedPreviewFrameRates();
            for (Integer previewFrameRate : previewFrameRates) {
                Log.d(TAG, "preview frame rate:" + previewFrameRate);
            }
            List<int[]> previewFpsRanges = param.getSupportedPreviewFpsRange();
            for (int i = 0; i < previewFpsRanges.size(); i++) {
                int[] previewFpsRange = previewFpsRanges.get(i);
                Log.d(TAG, "==============================");
                for (int j = 0; j < previewFpsRange.length; j++) {
                    Log.d(TAG, "preview fps:" + previewFpsRange[j]);
                }
            }
            /**
             * 获取符合视频比例的预览尺寸与拍照尺寸
             */
            Camera.Size previewSize = getPropPicSize(supportSize, PICSIZERATE, 1280);
            // Target ratio is 1.778 with a minimum width of 1280: 1280x720 qualifies, but
            // 1440x1080 at 1.333 does not.
            Camera.Size pictureSize = getPropPicSize(supportPictureSize, PICSIZERATE, 1280);
            // Writing these static fields changes getVideoWidth and getVideoHeight for every
            // instance.
            PREVIEW_RESOLUTION_WIDTH = previewSize.width;
            PREVIEW_RESOLUTION_HEIGHT = previewSize.height;
            int width = pictureSize.width;
            int height = pictureSize.height;
            param.setPreviewSize(PREVIEW_RESOLUTION_WIDTH, PREVIEW_RESOLUTION_HEIGHT);
            param.setPictureSize(width, height);
            // Logs the chosen picture size.
            Log.d(TAG, String.format("PreviewSize Width %dx Height %d", width, height));
            // Prefers continuous video focus, falls back to auto, and otherwise leaves the
            // camera's default.
            if (param.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            param.setRecordingHint(true);
            // A failure is retried once with the same parameters; a second exception reaches
            // initCamera's catch and yields false.
            try {
                mCamera.setParameters(param);

            } catch (Exception e) {
                mCamera.setParameters(param);
            }

        }
    }

    private Camera.Size getPropPicSize(List<Camera.Size> list, float th,
                                       int minWidth) {
        // Sorts the caller's list in place by ascending width and returns the narrowest size that
        // is at least minWidth wide and near the ratio. If none matches, it falls back to the
        // narrowest size overall, and an empty list throws from get.
        Collections.sort(list, new CameraSizeComparator());
        int index = 0;
        for (Camera.Size s : list) {
            if (s.width >= minWidth && equalSizeRate(s, th)) {
                break;
            }
            index++;
        }
        if (index == list.size()) {
            index = 0;
        }
        return list.get(index);
    }

    private boolean equalSizeRate(Camera.Size s, float rate) {
        float r = (float) (s.width) / (float) (s.height);
        // Tolerance is 0.2: 1920x1200 at 1.6 is within 0.178 of 1.778 and passes, while 1280x960
        // at 1.333 fails.
        if (Math.abs(r - rate) < 0.2) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first frame enables real drawing in onDrawFrame, and the buffer is returned for the
        // next frame.
        isPreviewing = true;
        if (mCamera != null) {
            mCamera.addCallbackBuffer(data);
        }
    }

    /**
     * 设置视频旋转角度
     *
     * @param degree 角度
     */
    public void setRotationDegree(int degree) {
        mRotationDegree = degree;
    }

    private boolean initRecord() throws IOException {
        if (mCamera != null) {
            try {
                //解锁camera，让mediarecorder使用
                mCamera.unlock();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            // Recreated here because releaseRecord nulls the field.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            /**
             * 经纬度有效时设置位置
             */
            if (latitude <= 90f && latitude >= -90 && longitude <= 180 && longitude >= -180) {
                mMediaRecorder.setLocation(latitude, longitude);
            }
            // Exceptions from configuration propagate to startRecord, which reports false.
            VideoUtils.initMediaRecorder(mMediaRecorder, mCamera, mRecordVideoPath, mRotationDegree, channels, bitrate, cameraId);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 释放相机
     */
    protected void releaseCamera() {
        if (mCamera != null) {
            try {
                // A failed stopPreview does not prevent the release below.
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPreviewing = false;
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "releaseCamera");
        }
        // Cleared even when no camera was open, so startRecord always reopens.
        bIsInit = false;
    }


    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                // If release throws, the field stays non-null and a later call tries again.
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CapturePictureManager getCapturePictureManager() {
        // Built with the camera current at the first call after each initCamera, so a camera
        // opened later by switchCamera or initCamera is passed to a new manager.
        if (mCapturePictureManager == null) {
            mCapturePictureManager = new CapturePictureManager(mCamera);
        }
        return mCapturePictureManager;
    }

    /**
     * Compares by width alone, so equal widths with different heights rank equal and, because
     * Collections.sort is stable, keep their original order.
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private boolean bIsInit = false;
    /**
     * Created eagerly; after releaseRecord it is null until initRecord builds a new one.
     */
    private MediaRecorder mMediaRecorder = new MediaRecorder();
    private static final float PICSIZERATE = 16f / 9.0f;
    /*输出码率*/
    private int bitrate = 44100;
    /*输出声道*/
    private int channels = 1;
    /**
     * Out-of-range initial values keep initRecord from setting a location until setLocation is
     * called.
     */
    protected float latitude = 91;
    protected float longitude = 181;
    /**
     * Stays null until the probe in onSurfaceInit succeeds.
     */
    private Camera.Size mFrontCameraMaxSize;

    /**
     * 预览分辨率宽度
     */
    public static int PREVIEW_RESOLUTION_WIDTH = 1280;
    /**
     * 预览分辨率高度
     */
    public static int PREVIEW_RESOLUTION_HEIGHT = 720;
}
