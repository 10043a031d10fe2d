/*
 * Shows a live camera preview in a texture view, records it to a file with MediaRecorder, and
 * focuses where the user taps. On API 21 and up it uses the camera2 path: the texture becoming
 * available calls init, which opens the first listed camera; onOpened starts a preview-only
 * session, and startRecord replaces it with a session that feeds both the preview and the recorder
 * surface. Below API 21 it uses the legacy Camera class, with the recorder driven through
 * VideoUtils. The chosen preview and recording sizes live in mCameraRecordInfo and drive both the
 * texture buffer and the view's layout. Callers must call setRecordVideoFile before startRecord,
 * and startBackgroundThread before releaseRecordSources.
 */
package com.dianping.video.shopshortvideo.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.video.shopshortvideo.VideoUtils;
import com.jla.photo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Sizes, camera handles, the capture builder and the recorder are shared by the init, record,
 * stop, release and touch paths below, and nothing here locks them apart from the open/close
 * semaphore.
 */
public class VideoRecorderView extends LinearLayout {
    private static final String TAG = "VideoRecorderView";

    /**
     * Custom texture view that shows the frames and is resized from the chosen sizes through its
     * adapter setters.
     */
    private PreviewTextureView mPreviewTextureView;
    private FrameLayout mPreviewFrameLayout;
    /**
     * Filled in only when the texture becomes available; initCamera needs it, because the legacy
     * preview cannot start without it.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Replaced by a fresh instance in initCamera2, and set to null by the camera2 branch of
     * releaseCamera, so the recorder is not kept across a full release and reopen.
     */
    private MediaRecorder mMediaRecorder = new MediaRecorder();
    private Context mContext;
    private final CameraRecordInfo mCameraRecordInfo = new CameraRecordInfo();
    /**
     * Holds the result of the last init call; startRecord runs init first whenever this is still
     * false.
     */
    private boolean bIsInit = false;
    /**
     * Output target for both recording paths. It must be set before startRecord; a null file makes
     * getAbsolutePath throw, which startRecord catches and reports as false.
     */
    private File mRecordVideoFile = null;

    /**
     * Target aspect ratio of about 1.333. Sizes within 0.2 of it qualify, so 640x480 passes and
     * 1280x720 (1.778) fails. It also scales the tap height in calculateTapArea.
     */
    private static final float PICSIZERATE = 4.0f / 3;

    //Only debug
    private static final boolean DEBUG = false;

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The styled width and height, 320x240 by default, are only starting values; initCamera2 and
     * setCameraParams overwrite them with sizes the camera reports.
     */
    public VideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShortVideoRecorderView, defStyleAttr, 0);
        mCameraRecordInfo.pictureWidth = typedArray.getInteger(R.styleable.ShortVideoRecorderView_video_width, 320);
        mCameraRecordInfo.pictureHeight = typedArray.getInteger(R.styleable.ShortVideoRecorderView_video_height, 240);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.ugc_short_video_recorder_view, this);

        mPreviewFrameLayout = (FrameLayout) findViewById(R.id.ugc_short_video_recorder_layout);
        mPreviewTextureView = (PreviewTextureView) findViewById(R.id.preview_view);
        // Opening the camera waits for this callback, since neither API can start a preview
        // without a surface. Returning false from onSurfaceTextureDestroyed leaves releasing the
        // SurfaceTexture to whoever holds it, per the TextureView contract.
        mPreviewTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (DEBUG) Log.d(TAG, "onSurfaceTextureAvailable");
                mSurfaceTexture = surface;
                init();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (DEBUG) Log.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (DEBUG) Log.d(TAG, "onSurfaceTextureDestroyed");
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (DEBUG) Log.d(TAG, "onSurfaceTextureUpdated");
            }
        });
    }

    /**
     * The preview pair sizes the SurfaceTexture buffer the camera draws into. The picture pair
     * sets the recorded frame size and, swapped, the on-screen aspect. The defaults hold only
     * until a size is chosen.
     */
    private static class CameraRecordInfo {
        public int previewWidth = 640;
        public int previewHeight = 480;
        public int pictureWidth = 320;
        public int pictureHeight = 240;
    }

    /**
     * Calls start on the shared recorder off the main thread and reports whether start threw; the
     * recorder must already be prepared.
     */
    class RecordVideoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = true;
            try {
                mMediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            if (bSuccess) {

            }
        }
    }

    //相机

    private Handler mBackgroundHandler;
    /**
     * Camera2 session callbacks and repeating requests run on this thread's looper. The fields
     * stay null until startBackgroundThread, and stopBackgroundThread sets them back to null.
     */
    private HandlerThread mBackgroundThread;
    /**
     * Set only by initCamera; the legacy touch-focus and recording code check it before use.
     */
    private Camera mCamera;
    /**
     * Kept from initCamera2 so onTouchEvent can read the sensor's active array size.
     */
    private CameraCharacteristics mCameraCharacteristics;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    /**
     * One builder is reused for the preview request, the record request and tap-to-focus changes,
     * so a focus setting stays in the next request built from it.
     */
    private CaptureRequest.Builder mPreviewBuilder;

    /**
     * Width in pixels that calculateTapArea uses to map a touch to the legacy focus space. It
     * stays 0 until setPreviewWidth is called.
     */
    private int mPreviewWidth;

    /**
     * Always true, so on API 21 and up every branch that checks it takes the camera2 path; the
     * legacy path runs only on older devices.
     */
    private static final boolean SHOULDCAMERA2APIUSED = true;

    /**
     * initPreviewView runs whatever the outcome, so the view is sized from mCameraRecordInfo even
     * if opening failed. On the camera2 path, true only means that the open was requested; the
     * device itself arrives later in onOpened.
     */
    public boolean init() {
        boolean bInitSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {
            bInitSuccess = initCamera2();
            Log.d("initcamera", "new camera2 api    " + bInitSuccess);
        } else {
            bInitSuccess = initCamera();
            Log.d("initcamera", "old camera api    " + bInitSuccess);
        }
        initPreviewView();
        bIsInit = bInitSuccess;
        return bInitSuccess;
    }

    /**
     * Must run before stopBackgroundThread, which uses mBackgroundThread without a null check.
     */
    public void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Single permit shared by opening and closing, so a close and an open never overlap.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean initCamera2() {
        boolean bSuccess = false;
        CameraManager mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        Log.d(TAG, "tryAcquire");
        try {
            // The permit is held from here until the open finishes; onOpened, onDisconnected or
            // onError give it back, as do the missing-permission return and the catches below.
            // releaseCamera takes the same permit, so closing waits for any open in progress. If
            // no permit frees up within 2.5 s, the RuntimeException is not caught below and
            // reaches the caller.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // The first id in the list is used; no facing direction is checked.
            String cameraId = mCameraManager.getCameraIdList()[0];
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);

            StreamConfigurationMap characteristics = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] outputSizes = characteristics.getOutputSizes(SurfaceTexture.class);
            Size[] videoOutputSizes = characteristics.getOutputSizes(MediaRecorder.class);

            // The array overload keeps the camera's own order. For example, with [1920x1080,
            // 1280x960, 640x480], 1920x1080 fails the ratio test and 1280x960 is returned.
            Size previewSize = getPropPicSize(outputSizes, PICSIZERATE, 640, 1440);
            Size pictureSize = getPropPicSize(videoOutputSizes, PICSIZERATE, 640, 1440);

            mCameraRecordInfo.previewWidth = previewSize.getWidth();
            mCameraRecordInfo.previewHeight = previewSize.getHeight();

            mCameraRecordInfo.pictureWidth = pictureSize.getWidth();
            mCameraRecordInfo.pictureHeight = pictureSize.getHeight();

            // A new recorder is made for each open, because releaseCamera drops the old reference.
            mMediaRecorder = new MediaRecorder();

            // Without CAMERA permission it gives the permit back and returns false, before any
            // openCamera call.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mCameraOpenCloseLock.release();
                return bSuccess;
            }
            // With a null handler, these device callbacks are delivered on the calling thread's
            // looper.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    // The preview is built as soon as the device exists, so that it appears with
                    // no further call.
                    startCamera2Preview();
                    Log.d("onOpened", "state onOpened");
                    mCameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    Log.d("onDisconnected", "state onDisconnected");
                    mCameraOpenCloseLock.release();
                    // The device is closed and cleared, so later calls such as startCamera2Preview
                    // and updatePreview return early.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    // Any device error closes everything and tries a full reopen. The permit is
                    // given back first, as in onDisconnected, so releaseCamera does not block.
                    mCameraOpenCloseLock.release();
                    releaseCamera();
                    //尝试重新打开Camera
                    initCamera2();
                }
            }, null);
            bSuccess = true;
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
            // Only an access error comes after the permit was taken; an interrupted wait took none.
            if (e instanceof CameraAccessException) {
                mCameraOpenCloseLock.release();
            }
            ((Activity) mContext).finish();
        } catch (NullPointerException e) {
            // Currently an NPE is thrown when the Camera2API is used but not supported on the
            // device this code runs.
            mCameraOpenCloseLock.release();
            Toast.makeText(mContext, "This device doesn\\'t support Camera2 API.", Toast.LENGTH_SHORT).show();
            ((Activity) mContext).finish();
        }
        return bSuccess;
    }

    /**
     * quitSafely, where available, lets messages that are already due run before the looper stops.
     * join then waits for the thread to end before the fields are cleared. If the wait is
     * interrupted, both fields keep their old values.
     */
    public void stopBackgroundThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBackgroundThread.quitSafely();
        } else {
            mBackgroundThread.quit();
        }

        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startCamera2Preview() {
        if (mCameraDevice == null || !mPreviewTextureView.isAvailable()) {
            return;
        }
        try {
            // The previous session, which may include the recorder surface, is closed before a new
            // one is created from the same device.
            closePreviewSession();
            SurfaceTexture texture = mPreviewTextureView.getSurfaceTexture();
            if (texture == null) {
                return;
            }

            // The buffer takes the chosen preview size, so the camera writes frames of that size
            // instead of the view's pixel size.
            texture.setDefaultBufferSize(mCameraRecordInfo.previewWidth, mCameraRecordInfo.previewHeight);

            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            Surface previewSurface = new Surface(texture);
            mPreviewBuilder.addTarget(previewSurface);

            // Once configured, the session is stored and updatePreview starts the frames. A
            // configuration failure only shows a toast, so mPreviewSession stays null.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mPreviewSession = session;
                    Log.d("mpreviewsession", "" + mPreviewSession);
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                }
            }, mBackgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updatePreview() {
        if (null == mCameraDevice) {
            return;
        }
        try {
            setUpCaptureRequestBuilder(mPreviewBuilder);
            HandlerThread thread = new HandlerThread("CameraPreview");
            thread.start();
            // Nothing is posted to this thread, so it is quit at once and ends.
            thread.quit();
            // An autofocus trigger is sent once in a single capture and then set back to idle, so
            // the repeating request does not restart the focus scan on every frame.
            Integer afTrigger = mPreviewBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER);
            if (afTrigger != null && afTrigger != CameraMetadata.CONTROL_AF_TRIGGER_IDLE) {
                mPreviewSession.capture(mPreviewBuilder.build(), null, mBackgroundHandler);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            }
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closePreviewSession() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            Log.d("mPreviewSession", "mPreviewSession closed");
            mPreviewSession = null;
        }
    }

    //相机

    public boolean initCameraAndViewSize() {
        boolean bInitSuccess = false;
        bInitSuccess = initCamera();
        mPreviewTextureView.adapterViewSize();
        return bInitSuccess;
    }

    /**
     * Camera.open with no id gives the first back-facing camera, or null if there is none. Both
     * the camera and mSurfaceTexture must be present, or it returns false and leaves any opened
     * camera in mCamera.
     */
    private boolean initCamera() {
        boolean bInitSuccess = false;
        try {
            mCamera = Camera.open();
            if (mCamera != null && mSurfaceTexture != null) {
                setCameraParams();

                // One model string gets a 270-degree display rotation; every other device gets 90,
                // to show a portrait preview.
                if ("Nexus 5X".equals(android.os.Build.MODEL)) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                mCamera.setPreviewTexture(mSurfaceTexture);
                mCamera.startPreview();
                bInitSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bInitSuccess;
    }

    /**
     * Chooses the preview and picture sizes, picks a focus mode and pushes both to the camera,
     * then resizes the view. If the device reports no separate video sizes, the picture size comes
     * from the preview sizes.
     */
    private void setCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> supportPreviewSize = params.getSupportedPreviewSizes();
            for (Camera.Size size : supportPreviewSize) {
                Log.d("supportPreviewSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            List<Camera.Size> supportVideoSize = params.getSupportedVideoSizes();
            // Null means the camera has no separate video sizes and records at its preview sizes.
            if (supportVideoSize == null) {
                supportVideoSize = supportPreviewSize;
            }
            for (Camera.Size size : supportVideoSize) {
                Log.d("supportPictureSize", "width :" + size.width + "    height : " + size.height + "    rate  :" + size.width * 1.0f / size.height);
            }
            // The list overload sorts the camera's lists in place by width before choosing, so the
            // logs above show the original order.
            Camera.Size previewSize = getPropPicSize(supportPreviewSize, PICSIZERATE, 640, 1440);
            Camera.Size pictureSize = getPropPicSize(supportVideoSize, PICSIZERATE, 640, 1440);
            mCameraRecordInfo.previewWidth = previewSize.width;
            mCameraRecordInfo.previewHeight = previewSize.height;

            mCameraRecordInfo.pictureWidth = pictureSize.width;
            mCameraRecordInfo.pictureHeight = pictureSize.height;

            params.setPreviewSize(mCameraRecordInfo.previewWidth, mCameraRecordInfo.previewHeight);
            params.setPictureSize(mCameraRecordInfo.pictureWidth, mCameraRecordInfo.pictureHeight);
            // Continuous-video focus is preferred because it keeps refocusing while recording;
            // auto is used only when that mode is missing.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // A rejected parameter set is only logged, so the preview still starts with the
            // camera's previous settings.
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            initPreviewView();
        }
    }

    /**
     * Width and height are swapped because the camera sizes are landscape and the preview is
     * rotated to portrait. For example, a 640x480 picture size makes the view 480 wide and 640
     * tall, fitted inside this layout's current size. Before layout, getWidth and getHeight are 0.
     */
    private void initPreviewView() {
        int width = getWidth();
        int height = getHeight();
        mPreviewTextureView.setAdapterSize(width, height);
        mPreviewTextureView.setPreviewWidth(mCameraRecordInfo.pictureHeight);
        mPreviewTextureView.setPreviewHeight(mCameraRecordInfo.pictureWidth);
        mPreviewTextureView.adapterViewSize();
    }

    /**
     * Legacy recorder setup. It returns false when there is no camera. The camera is unlocked so
     * that MediaRecorder can use it, then the recorder, camera and output path go to
     * VideoUtils.initMediaRecorder.
     */
    private boolean initRecord() throws IOException {
        boolean bInitSuccess = false;
        if (mCamera == null) {
            return bInitSuccess;
        } else {
            try {
                mCamera.unlock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        VideoUtils.initMediaRecorder(mMediaRecorder, mCamera, mRecordVideoFile.getAbsolutePath());

        bInitSuccess = true;
        return bInitSuccess;
    }


    /**
     * Probes quality ids 0 through 6 and keeps the profile with the smallest frame width above
     * 320. For example, widths 176, 352, 720 and 1280 give the 352 profile. It returns null when
     * no profile is wider than 320.
     */
    public CamcorderProfile getPropCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;
        int bestProfileWidth = Integer.MAX_VALUE;
        for (int i = 0; i < 7; i++) {
            boolean bHasCamcorderProfile = CamcorderProfile.hasProfile(i);
            if (DEBUG) Log.d(TAG, "bHasCamcorderProfile nums  " + bHasCamcorderProfile + "  " + i);
            if (bHasCamcorderProfile) {
                CamcorderProfile camcorderProfileTemp = CamcorderProfile.get(i);
                if (camcorderProfileTemp.videoFrameWidth > 320) {
                    if (camcorderProfileTemp.videoFrameWidth < bestProfileWidth) {
                        camcorderProfile = camcorderProfileTemp;
                        bestProfileWidth = camcorderProfile.videoFrameWidth;
                    }
                }
            }
        }
        return camcorderProfile;
    }

    /**
     * The camera2 path returns true once the record session is requested; the recorder only starts
     * later in onConfigured. Any exception on either path is caught and turned into false.
     */
    public boolean startRecord() {
        if (!bIsInit) {
            init();
        }
        boolean bInitSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {
            try {
                bInitSuccess = startRecordingVideoWithCamera2();
            } catch (Exception ex) {
                ex.printStackTrace();
                bInitSuccess = false;
            }
        } else {
            try {
                bInitSuccess = initRecord();
                if (bInitSuccess) {
                    long startTime = System.currentTimeMillis();
                    mMediaRecorder.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bInitSuccess = false;
            }
        }
        return bInitSuccess;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startRecordingVideoWithCamera2() {
        boolean bSuccess = true;
        if (mCameraDevice == null || !mPreviewTextureView.isAvailable()) {
            bSuccess = false;
            return bSuccess;
        }
        try {
            closePreviewSession();
            CamcorderProfile camcorderProfile = null;
            // QUALITY_QVGA is preferred. Whatever profile is used, its frame size and codecs are
            // overwritten below, so mainly its bitrate and frame-rate fields carry through.
            boolean bHasCamcorderProfile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA);
            if (bHasCamcorderProfile) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
            } else {
                camcorderProfile = getPropCamcorderProfile();
            }
            camcorderProfile.videoFrameWidth = mCameraRecordInfo.pictureWidth;
            camcorderProfile.videoFrameHeight = mCameraRecordInfo.pictureHeight;

            camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;

            // The recorder requires the video and audio sources before setProfile, and the output
            // file after it.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            mMediaRecorder.setProfile(camcorderProfile);

            // The hint is written into the file so players rotate it the same way the preview is
            // shown: 270 for the one model string, 90 otherwise.
            if ("Nexus 5X".equals(android.os.Build.MODEL)) {
                mMediaRecorder.setOrientationHint(270);
            } else {
                mMediaRecorder.setOrientationHint(90);
            }

            mMediaRecorder.setOutputFile(mRecordVideoFile.getAbsolutePath());
            // prepare must come before getSurface, because a surface-source recorder has no input
            // surface until it is prepared.
            mMediaRecorder.prepare();

            SurfaceTexture texture = mPreviewTextureView.getSurfaceTexture();
            if (texture == null) {
                bSuccess = false;
                return bSuccess;
            }

            // The texture takes the preview size again because the new session brings a new
            // preview surface.
            texture.setDefaultBufferSize(mCameraRecordInfo.previewWidth, mCameraRecordInfo.previewHeight);
            try {
                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                List<Surface> surfaces = new ArrayList<>();
                // Set up Surface for the camera preview
                Surface previewSurface = new Surface(texture);
                surfaces.add(previewSurface);
                mPreviewBuilder.addTarget(previewSurface);

                // Set up Surface for the MediaRecorder
                Surface mRecorderSurface = mMediaRecorder.getSurface();
                surfaces.add(mRecorderSurface);
                mPreviewBuilder.addTarget(mRecorderSurface);

                mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        mPreviewSession = session;
                        // The repeating record request is running before start, so the first
                        // frames reach the recorder surface as soon as it begins.
                        updatePreview();
                        // start recorder
                        mMediaRecorder.start();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }, mBackgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * On the camera2 path, a new preview-only session is set up first, which takes the recorder
     * surface out of the camera's outputs. stop and reset follow, and reset returns the recorder
     * to its idle state so the next startRecord can configure it again. Failures there are only
     * logged, and the method still returns true. The legacy path returns false if stop throws.
     */
    public boolean stopRecord() {
        boolean bStopSuccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {
            startCamera2Preview();
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                bStopSuccess = false;
            }
        }
        return bStopSuccess;
    }

    /**
     * The order matters: the recorder is released while its reference is still set, before the
     * camera2 branch of releaseCamera sets mMediaRecorder to null. The background thread must have
     * been started.
     */
    public void releaseRecordSources() {
        releaseRecord();
        releaseCamera();
        stopBackgroundThread();
    }

    /**
     * Camera2: waits for the semaphore so any open in progress finishes first, closes the session
     * and device, and drops the recorder reference; the finally block always gives the permit
     * back. Legacy: stops the preview, clears the frame callbacks, then releases the camera.
     */
    public void releaseCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {
            try {
                mCameraOpenCloseLock.acquire();
                closePreviewSession();
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                if (mMediaRecorder != null) {
                    mMediaRecorder = null;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera closing.");
            } finally {
                mCameraOpenCloseLock.release();
            }
        } else {
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    mCamera.setPreviewCallbackWithBuffer(null);
                    mCamera.release();
                    mCamera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A released MediaRecorder cannot be used again; a new one comes from initCamera2.
     */
    private void releaseRecord() {
        mMediaRecorder.setOnErrorListener(null);
        try {
            mMediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecordVideoFile(File recordVideoFile) {
        this.mRecordVideoFile = recordVideoFile;
    }


    public void setPreviewWidth(int previewWidth) {
        this.mPreviewWidth = previewWidth;
    }

    /**
     * The indicator from the last tap, so its animation can be cleared when a new tap arrives.
     */
    private View mPreFocusAnimationView;

    /**
     * Adds a 250-pixel focus image centered on the tap (hence the 125 offset) and shrinks it to
     * half size over one second with overshoot. When the animation ends, the image is removed and,
     * on camera2, the builder goes back to continuous-video focus with a cancel trigger, which
     * updatePreview sends once.
     */
    private void startCameraFocusAnimation(float x, float y) {
        if (null != mPreFocusAnimationView) {
            mPreFocusAnimationView.clearAnimation();
        }
        final ImageView focusImageView = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(250, 250);
        focusImageView.setLayoutParams(layoutParams);
        focusImageView.setX(x - 125.0f);
        focusImageView.setY(y - 125.0f);
        focusImageView.setImageDrawable(getResources().getDrawable(R.drawable.ugc_short_video_record_pic_foucs));
        mPreFocusAnimationView = focusImageView;
        mPreviewFrameLayout.addView(focusImageView);

        final ScaleAnimation focusAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        focusAnimation.setDuration(1000);
        focusAnimation.setInterpolator(new OvershootInterpolator());
        focusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPreviewFrameLayout.removeView(focusImageView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                    updatePreview();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        focusImageView.startAnimation(focusAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mCamera != null) {
                // Raw screen coordinates are used here, while the camera2 block and the animation
                // use view-relative ones.
                Rect tapFocusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.f);
                Rect rect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);

                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(tapFocusRect, 600));
                    parameters.setFocusAreas(focusAreas);
                }

                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(rect, 600));
                    parameters.setMeteringAreas(meteringAreas);
                }

                // Any running autofocus is cancelled before the new areas take effect, so the next
                // autoFocus call scans the new region.
                mCamera.cancelAutoFocus();
                mCamera.setParameters(parameters);
                mCamera.autoFocus(null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SHOULDCAMERA2APIUSED) {

                // mCameraCharacteristics is set only by initCamera2, and this block relies on it.
                Rect rect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                int tapAreaSize = 200;

                int sensorRight = rect.right;
                int sensorBottom = rect.bottom;

                // get view width, height
                int viewWidth = mPreviewTextureView.getWidth();
                int viewHeight = mPreviewTextureView.getHeight();

                // get touch center x, y
                int touchCenterX = (int) event.getX() * sensorRight;
                int touchCenterY = (int) event.getY() * sensorBottom;
                int left = (touchCenterX - tapAreaSize) / viewWidth;
                int top = (touchCenterY - tapAreaSize) / viewHeight;

                left = clamp(left, 0, sensorRight);
                top = clamp(top, 0, sensorBottom);

                Rect newRect = new Rect(left, top, left + tapAreaSize, top + tapAreaSize);
                MeteringRectangle meteringRectangle = new MeteringRectangle(newRect, 500);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);

                // The second set replaces this cancel on the same key, so the builder carries
                // START into updatePreview, which sends it in one capture.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CameraMetadata.CONTROL_AF_TRIGGER_START);

                updatePreview();
            }
            startCameraFocusAnimation(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps a tap into the legacy focus space of -1000 to 1000 on each axis, taking the view as
     * mPreviewWidth wide and mPreviewWidth*4/3 tall. For example, with width 1080 and a tap at
     * (540,720) the center is (0,0); coefficient 1 gives -100..100 and coefficient 1.5 gives
     * -150..150. Near an edge the box shrinks: a center x of 950 gives left 850 and right clamped
     * to 1000.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {

        float focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        int centerX = (int) (x / mPreviewWidth * 2000 - 1000);
        int centerY = (int) (y / (mPreviewWidth * PICSIZERATE) * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);

        RectF rectF = new RectF(left, top, right, bottom);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Bounds are inclusive; a value equal to min or max is returned unchanged.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    // 取宽度在范围内且比例接近的最小尺寸，找不到时取最小的尺寸
    private static Camera.Size getPropPicSize(List<Camera.Size> sizeList, float th, int minWidth, int maxWidth) {
        Collections.sort(sizeList, new CameraSizeComparator());
        for (Camera.Size s : sizeList) {
            if ((s.width >= minWidth) && equalSizeRate(s, th) && (s.width <= maxWidth)) {
                if (DEBUG) Log.d(TAG, "PicSize :w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        return sizeList.get(0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Size getPropPicSize(Size[] sizeList, float th, int minWidth, int maxWidth) {
        ArrayList<Size> sizeArrayList = new ArrayList<>(Arrays.asList(sizeList));
        for (Size s : sizeArrayList) {
            if ((s.getWidth() >= minWidth) && equalSizeRate(s, th) && (s.getWidth() <= maxWidth)) {
                if (DEBUG)
                    Log.d(TAG, "PicSize after camera2API :w = " + s.getWidth() + "h = " + s.getHeight());
                return s;
            }
        }
        return sizeArrayList.get(0);
    }

    /**
     * The tolerance is 0.2 either side of the target, so 720x480 (1.5, off by 0.167) matches 4:3,
     * while 16:9 (1.778) does not.
     */
    private static boolean equalSizeRate(Camera.Size s, float rate) {
        float r = (float) (s.width) / s.height;
        if (Math.abs(r - rate) < 0.2) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean equalSizeRate(Size s, float rate) {
        float r = (float) (s.getWidth()) / s.getHeight();
        if (Math.abs(r - rate) < 0.2) {
            return true;
        }
        return false;
    }


    /**
     * Orders by width alone. Sizes of equal width compare as 0, and Collections.sort keeps them in
     * their original order.
     */
    private static class CameraSizeComparator implements Comparator<Camera.Size> {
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
}
