/*
 * Sends scan metrics and keeps, for upload, the steadiest camera preview frame seen during a scan.
 * A frame offered through saveYuvImageByteData is kept only when the accelerometer reading is
 * lower than any seen before, and the latest error code is stored beside it. launchPostTask hands
 * the kept frame to a background thread. That thread compresses the frame to JPEG in a private
 * directory, uploads it with the token, deletes the file and reports a qrcodesample metric tagged
 * with the file's UUID.
 */
package com.dianping.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.monitor.NetworkInfoHelper;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ZXingMonitorService extends BaseMonitorService {

    private static final String TAG = "ZXingMonitorService";

    private NetworkInfoHelper networkInfoHelper;
    private String mUnionId;
    private String mToken;

    /**
     * Starts at Float.MAX_VALUE so the first frame with any finite reading is kept. Nothing shown
     * resets it, so the bar only drops over the service's life.
     */
    private float minAccelerometerDiff = Float.MAX_VALUE;
    private YuvImageByteData savedImageData;
    private int savedErrorCode;
    private AccelerometerSensor mAccelerometerSensor;
    private Context context;
    private boolean enableUploadSample = true;

    public ZXingMonitorService(Context context) {
        super(context, 1);
        this.context = context;
        networkInfoHelper = new NetworkInfoHelper(context);
    }

    @Override
    protected String getUnionid() {
        return mUnionId;
    }

    public void setUnionId(String unionId){
        mUnionId = unionId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * Returns true only when this frame replaces the kept one. Example: with a kept diff of 0.4, a
     * frame at 0.2 is copied and 0.2 becomes the bar, and a later frame at 0.3 is ignored. With
     * sampling off or no sensor set, nothing is kept.
     */
    public boolean saveYuvImageByteData(byte[] data, int width, int height) {
        if (!enableUploadSample || mAccelerometerSensor == null) {
            return false;
        }
        float accelerometerDiff = mAccelerometerSensor.getAccelerometerDiff();
        if(accelerometerDiff < minAccelerometerDiff) {
            // The previous copy's array is dropped before it is replaced.
            if (savedImageData != null) {
                savedImageData.release();
            }
            // YuvImageByteData copies the bytes, so later writes to the caller's array do not
            // change the kept frame.
            savedImageData = new YuvImageByteData(data, width, height);
            minAccelerometerDiff = accelerometerDiff;
            return true;
        }
        return false;
    }

    public void saveErrorCode(int errorCode) {
        if (enableUploadSample) {
            savedErrorCode = errorCode;
        }
    }

    public void setAccelerometerSensor(AccelerometerSensor accelerometerSensor){
        mAccelerometerSensor = accelerometerSensor;
    }

    public void enableUploadSample(boolean enableUploadSample) {
        this.enableUploadSample = enableUploadSample;
    }

    /**
     * Returns without acting unless sampling is on, a frame is kept and the token is non-empty.
     * Each call starts a new thread, and all of them share the same kept frame object.
     */
    public void launchPostTask() {
        if (!enableUploadSample || savedImageData == null || TextUtils.isEmpty(mToken)) return;
        // The directory sits in the app's private storage; mkdirs covers the case where it does
        // not exist yet.
        File savedDir = context.getDir("qrcode", Context.MODE_PRIVATE);
        if (!savedDir.exists()) {
            savedDir.mkdirs();
        }

        PostQrcodeDetetiveTask postQrcodeDetetiveTask = new PostQrcodeDetetiveTask(savedDir.getAbsolutePath(),
                mToken, savedImageData , savedErrorCode, this);
        Thread postThread = new Thread(postQrcodeDetetiveTask);
        postThread.start();
    }

    /**
     * Sends one pv4 record stamped with the current time and network type. The upload task calls
     * it with the file's UUID so the record can be matched to the uploaded file name.
     */
    private void monitorWithExtra(String command, int errorCode, int requestBytes, int responseBytes, int responseTime, String uuid){
        pv4(System.currentTimeMillis(), command, networkInfoHelper.getNetworkType(), 0, errorCode, requestBytes,
                responseBytes, responseTime, null, uuid);
    }


    /**
     * Copy of a preview frame kept as a sample for upload.
     */
    private static class YuvImageByteData {
        public byte[] imageData;
        public int width;
        public int height;

        public YuvImageByteData(byte[] imageData, int width, int height) {
            this.imageData = Arrays.copyOf(imageData, imageData.length);
            this.width = width;
            this.height = height;
        }

        public void release() {
            imageData = null;
        }
    }


    /**
     * Runs on its own thread. An exception while encoding, writing or uploading is printed and the
     * sample is lost.
     */
    private static class PostQrcodeDetetiveTask implements Runnable {

        private YuvImageByteData yuvImageData;
        private String uploadToken;
        private File rootDir;
        private int errorCode;
        private ZXingMonitorService service;

        public PostQrcodeDetetiveTask(String dir, String token, YuvImageByteData imageData, int errorCode, ZXingMonitorService service) {
            rootDir = new File(dir);
            yuvImageData = imageData;
            uploadToken = token;
            this.errorCode = errorCode;
            this.service = service;
        }
        @Override
        public void run() {
            Log.d(TAG, "PostQrcodeDetetiveTask start!");
            if (rootDir != null && rootDir.isDirectory()) {
                try {
                    File saveFile;
                    //获取当前图片大小
                    if (yuvImageData != null) {
                        byte[] fileBytes = yuvImageData.imageData;
                        int width = yuvImageData.width;
                        int height = yuvImageData.height;

                        // The bytes are read as NV21, so width and height must match the byte
                        // layout. The whole frame is compressed to JPEG at quality 80.
                        YuvImage image = new YuvImage(fileBytes, ImageFormat.NV21, width, height, null);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream(fileBytes.length);
                        if (image.compressToJpeg(new Rect(0, 0, width, height), 80, stream)) {
                            String fileName = UUID.randomUUID().toString();
                            saveFile = new File(rootDir, fileName + ".jpg");
                            FileOutputStream fos = new FileOutputStream(saveFile);
                            try {
                                stream.writeTo(fos);
                                stream.close();
                            } finally {
                                // fos is closed in finally even when writing fails.
                                fos.close();
                            }
                            Log.d(TAG, "saveToFile path = " + saveFile.getAbsolutePath());
                            //uploadPhoto
                            yuvImageData.release();
                            // The token is checked again here. The file is deleted right after the
                            // upload call returns, and the metric then records the error code
                            // captured when the task was created.
                            if (!TextUtils.isEmpty(uploadToken) && saveFile.exists()) {
                                MTChannelUploader.uploadPhoto(saveFile.getAbsolutePath(), "ugc", null, "dpqrcode", "dpqrcode", uploadToken, saveFile.getName());
                                saveFile.delete();
                                service.monitorWithExtra("qrcodesample", errorCode, 0, 0, 0, fileName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
