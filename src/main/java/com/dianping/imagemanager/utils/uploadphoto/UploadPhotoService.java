/*
 * Turns a local image path into an upload result. UploadTask.upload must run off the main thread;
 * it checks that the shared IMUploadEnvironment is initialised, that the subclass token check
 * passes and that the file exists. It then either uploads the original or first calls preProcess,
 * which writes a size-bounded JPEG into the environment's upload folder, copies EXIF from JPEG
 * originals and stores a JSON summary of the original in the user comment. Subclasses supply the
 * token check and the transport in execUpload, which fills the UploadPhotoInfo; the temp file is
 * deleted afterwards.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ExifModifier;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.MonitorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装上传功能
 */
public abstract class UploadPhotoService {

    private static final String TAG = "UploadPhotoService";

    /**
     * Passed to the listener when varifyToken returns false.
     */
    protected static final int ERROR_CODE_INVALID_SIGNATURE = -6000;

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by all threads, so its use
     * in preProcess is synchronized on it.
     */
    private static final DateFormat EXIF_TIME_FORMAT = new SimpleDateFormat(
            "yyyy:MM:dd HH:mm:ss", Locale.US);

    /**
     * The type argument is ignored; the call simply forwards to the three-argument overload.
     */
    public UploadPhotoInfo uploadPhoto(String path, String type, String user,
            UploadPhotoListener listener) {
        return uploadPhoto(path, user, listener);
    }

    public abstract UploadPhotoInfo uploadPhoto(String path,
            String user, UploadPhotoListener listener);

    /**
     * Compares the current thread with the main Looper's thread and throws on a match, since the
     * upload path does blocking file work.
     */
    static void assertNotMainThread() {
        Thread t = Thread.currentThread();
        if (Looper.getMainLooper().getThread() == t) {
            throw new RuntimeException(
                    "you can't execute this method in UI Thread");
        }
    }

    /**
     * Fills width, height, fileSize, original size, location and camera flag on info and returns
     * the new temp file. It returns null only when the bitmap cannot be created, written or
     * compressed; failures while reading metadata or writing EXIF are printed and the file is
     * still returned.
     */
    static File preProcess(UploadPhotoInfo info, int maxWidth, int maxHeight) {
        long startTimeMills = System.currentTimeMillis();
        String originalPath = info.originalPath;
        // The EXIF rotation degree is passed to bitmap creation and reused below to swap decoded
        // bounds when EXIF carries no size.
        int degree = BitmapUtils.readPictureDegree(originalPath);
        CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug",
                "start to process a photo  path=" + originalPath + " length="
                        + new File(originalPath).length());

        final ImageTypeHelper.ImageType type = ImageTypeHelper.getType(originalPath);
        Bitmap bmp = BitmapUtils.createUploadImage(originalPath, type, maxWidth, maxHeight, degree);
        if (null == bmp) {
            CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                    "fail to create bitmap from path");
            return null;
        }

        info.width = bmp.getWidth();
        info.height = bmp.getHeight();

        // 保存计算结果到本地文件。注意exif复制。
        File file = new File(IMUploadEnvironment.getInstance().uploadRootFolder, ""
                + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + ".jpg");
        // The temp name joins the current millis with the thread id, so tasks on different threads
        // in the same millisecond get different files.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality above 100 is clamped on the shared environment itself, so the change
            // persists for later calls; lower values pass through unchanged.
            if(IMUploadEnvironment.getInstance().globalUploadCompressedQuality > 100) {
                IMUploadEnvironment.getInstance().globalUploadCompressedQuality = 100;
            }
            boolean ret = bmp.compress(Bitmap.CompressFormat.JPEG, IMUploadEnvironment.getInstance().globalUploadCompressedQuality, out);
            out.flush();
            if (!ret) {
                CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                        "fail to compress bitmap to file");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed in finally so the stream is released on the success path and on every early
            // return above.
            if(null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        File originalFile = new File(originalPath);
        try {
            long o = originalFile.length();
            long n = file.length();
            // Output size as a ratio of the original in tenths, rounded up, capped at 21, then
            // scaled by 10: an original of 2,000,000 bytes compressed to 450,000 gives ceil(2.25)
            // = 3, reported as 30.
            int d = (int) Math.ceil(n * 10 / ((double) o));
            d = Math.min(21, d);
            int mncgdcur = d * 10;
            MonitorUtils.monitor("picsizeratioaftercompressed", mncgdcur, (int)o, (int)n, (int)(System.currentTimeMillis() - startTimeMills));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 复制exif
        boolean isJpeg = (type == ImageTypeHelper.ImageType.JPEG);
        // Collects facts about the original file; it ends up as the user comment in the new file's
        // EXIF.
        JSONObject exifJson = new JSONObject();
        try {
            synchronized (EXIF_TIME_FORMAT) {
                exifJson.put("orgFileModifiedDate", EXIF_TIME_FORMAT.format(new Date(originalFile.lastModified())));
            }
            exifJson.put("path", originalFile.getAbsolutePath());
            exifJson.put("picSize", originalFile.length());
            // fileSize records the original file's size, not the compressed output's.
            info.fileSize = originalFile.length();
            int orgWidth = 0;
            int orgHeight = 0;
            String orgUserComment = null;
            String orgSoftware = null;
            // Width, height, comment, software and GPS are read from EXIF only for JPEG originals;
            // other types keep size 0 and fall through to the decoded bounds below.
            if (isJpeg) {
                final ExifInterface exifInterface = new ExifInterface(originalPath);
                orgWidth = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, -1);
                orgHeight = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, -1);

                // The user comment is read only on Android N (API 24) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    orgUserComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
                }
                orgSoftware = exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE);

                float[] location = new float[2];
                // getLatLong returns false when no GPS data exists, leaving latitude and longitude
                // null.
                if (exifInterface.getLatLong(location)) {
                    info.latitude = String.valueOf(location[0]);
                    info.longitude = String.valueOf(location[1]);
                }
            }
            if (!TextUtils.isEmpty(orgUserComment)) {
                exifJson.put("orgUserComment", orgUserComment);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating
            // pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalPath, opt);
            // Decoded bounds replace a missing or non-positive EXIF size; for any degree other
            // than 0 or 180 they are swapped, e.g. bounds 4000x3000 at 90 degrees give orgWidth
            // 3000 and orgHeight 4000.
            if (orgWidth <= 0 || orgHeight <= 0) {
                if (degree == 0 || degree == 180) {
                    orgWidth = opt.outWidth;
                    orgHeight = opt.outHeight;
                } else {
                    orgHeight = opt.outWidth;
                    orgWidth = opt.outHeight;
                }
            }
            exifJson.put("orgWidth", orgWidth);
            exifJson.put("orgHeight", orgHeight);
            info.originalWidth = orgWidth;
            info.originalHeight = orgHeight;
            // Converts the MIME type found by the bounds decode into an extension, e.g. image/jpeg
            // to jpg.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(opt.outMimeType);
            exifJson.put("orgFileTypeExtension", extension);
            boolean isFromAppCamera = false;
            ApplicationInfo applicationInfo = IMUploadEnvironment.getInstance().applicationContext.getApplicationInfo();
            // The photo counts as taken by this app only when the EXIF Software tag equals this
            // app's package name.
            if (null != applicationInfo && !TextUtils.isEmpty(orgSoftware)) {
                isFromAppCamera = orgSoftware.equals(applicationInfo.packageName);
            }
            exifJson.put("isFromCamera", isFromAppCamera ? 1 : 0);
            info.isFromAppCamera = isFromAppCamera;

        } catch (IOException e) {
            // A failure here skips the remaining metadata, yet EXIF is still written and the file
            // still returned.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // For JPEG originals the source EXIF is copied in first; the setters then write the
            // bitmap's size, normal orientation, an empty DATETIME and the JSON summary as user
            // comment.
            ExifModifier exifModifier = new ExifModifier(file.getAbsolutePath());
            if (isJpeg) {
                exifModifier.copyFrom(originalPath);
            }

            exifModifier
                    .setWidth(bmp.getWidth())
                    .setLength(bmp.getHeight())
                    .setExifAttribute(ExifInterface.TAG_DATETIME, "")
                    .setOrientation(ExifInterface.ORIENTATION_NORMAL)
                    .setExifAttribute(ExifInterface.TAG_USER_COMMENT, exifJson.toString())
                    .save();

        } catch (Exception e) {
            e.printStackTrace();
        }

        CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug",
                "finish processing a photo  path=" + file.getPath() + " length="
                        + file.length());
        // The caller owns this temp file; upload deletes it once execUpload returns.
        return file;
    }

    /**
     * One upload of one path; subclasses provide the token check and the transport.
     */
    public abstract static class UploadTask {
        protected String path;
        protected UploadPhotoListener listener;
        protected String user;
        protected int maxWidth;
        protected int maxHeight;

        public UploadTask(String path, String user,
                UploadPhotoListener listener) {
            this.path = path;
            this.listener = listener;
            this.user = getUser(user);
            // Limits are copied at construction, so later changes to the environment do not reach
            // this task; only setMaxSize changes them.
            this.maxWidth = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            this.maxHeight = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        /**
         * 设置本次上传长宽限制
         * @param maxWidth
         * @param maxHeight
         */
        public void setMaxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        /**
         * Empty or null becomes "unknown", "shop" becomes "com.native.shop", and a value starting
         * with "http" is kept as it is.
         */
        private String getUser(String user) {
            if (TextUtils.isEmpty(user) == true) {
                user = "unknown";
            } else {
                if (user.startsWith("http") == false) {
                    user = "com.native." + user;
                }
            }

            return user;
        }

        protected abstract boolean varifyToken();

        /**
         * Subclasses report the outcome by filling the given info; isSuccess then checks whether
         * photoKey was set.
         */
        protected abstract void execUpload(File file, UploadPhotoInfo info);

        public UploadPhotoInfo upload() {
            return upload(true);
        }

        /**
         * Every failure path returns an info with a null photoKey; only the token failure also
         * notifies the listener. With compress false the original file is sent as it is.
         */
        public UploadPhotoInfo upload(boolean compress) {
            assertNotMainThread();
            UploadPhotoInfo info;
            // Checks run in order (environment init, token, path existence), and the first failing
            // one yields an empty info.
            if (!IMUploadEnvironment.getInstance().inited) {
                CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                        "Upload environment is not inited yet. Please init upload environment with ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context) first.");
                info = new UploadPhotoInfo();
            } else if (!varifyToken()) {
                if (listener != null) {
                    listener.onUploadFailed(ERROR_CODE_INVALID_SIGNATURE,
                            "Upload failed: Can't get a valid signature");
                }
                CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                        "Upload failed: Can't get a valid signature");
                info = new UploadPhotoInfo();
            } else if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                        "Upload error. illegal path = " + path);
                info = new UploadPhotoInfo();
            } else {
                // Only this branch sets originalPath, which preProcess reads back from info.
                info = new UploadPhotoInfo(path);
                File file;
                if (compress) {
                    file = preProcess(info, maxWidth, maxHeight);
                } else {
                    file = new File(path);
                }
                // A new empty info replaces the one preProcess may have partly filled, so no stale
                // sizes are returned.
                if (file == null || !file.exists()) {
                    CodeLogUtils.e(UploadPhotoService.class, "uploadPhotoError",
                            "Upload error. preProcess fail");
                    info = new UploadPhotoInfo();
                } else {
                    CodeLogUtils.i(UploadPhotoService.class, "uploadPhotoDebug",
                            "start upload a photo " + path + " use channel "
                                    + getClass().getSimpleName() + " "
                                    + Thread.currentThread().getName());

                    execUpload(file, info);

                    // Only the temp file made by preProcess is deleted; the original at path is
                    // never removed.
                    if (compress)
                        file.delete();

                    if (info != null)
                        CodeLogUtils.i(
                                UploadPhotoService.class,
                                "uploadPhotoDebug",
                                "finish uploading a photo "
                                        + path
                                        + " use "
                                        + getClass().getSimpleName()
                                        + " photokey="
                                        + info.photoKey
                                        + " "
                                        + Thread.currentThread().getName());
                }
            }
            return info;
        }
    }

}
