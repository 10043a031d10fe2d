/*
 * Static image helpers for Android that read size hints from URL query parameters, map image type
 * names to integer codes, and decode files, byte arrays and content Uris into memory-bounded
 * RGB_565 bitmaps. Each decode runs twice: a bounds-only pass fills outWidth/outHeight, one of two
 * power-of-two sample-size finders picks a scale, and the same Options object is reused for the
 * pixel decode. Other helpers write Base64 image data and thumbnails to files, pick a timestamped
 * path in the public Pictures directory, and resolve a content Uri to a readable file path,
 * copying the content into app storage when the media store returns no path.
 */
package com.sankuai.xm.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Upper bound on the gap between the width and height scale ratios; above it
     * findSampleSizeSmallerThanDesire skips downsampling.
     */
    private static final int WIDTH_HEIGHT_RATIO_LIMIT = 10;
    /**
     * Floor, in pixels, for the short side of a thumbnail, so very elongated images do not shrink
     * to slivers.
     */
    private static final int MIN_PIC_SIZE = 50;
    /**
     * Size of the scratch buffer handed to BitmapFactory through inTempStorage during file
     * decodes.
     */
    private static final int BITMAP_OPTIONS_TEMP_SIZE = 16 * 1024;
    /**
     * Gives second-resolution names, so two getOutputMediaFile calls within the same second
     * produce the same path.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public static final String PREFIX = "image/";

    public static String getImageCacheFileName(String imgName) {
        // The millisecond timestamp prefix keeps repeated names for the same imgName from
        // colliding unless two calls fall in the same millisecond.
        return "IMG_" + System.currentTimeMillis() + "_" + imgName;
    }

    public static int getImageWidthFromUrl(String imgUrl) {
        int width = 0;
        if(!TextUtils.isEmpty(imgUrl)) {
            try {
                Uri uri = Uri.parse(imgUrl);
                String w = uri.getQueryParameter("w");
                if(!TextUtils.isEmpty(w)) {
                    // A non-numeric value such as w=abc throws NumberFormatException, which the
                    // catch logs, leaving the result 0; a URL like x?w=300&h=200 yields 300.
                    width = Integer.valueOf(w);
                }
            } catch (Exception ex) {
                MLog.e("meituan_base", "ImageUtils.getImageWidthFromUrl, ex = " + ex.getMessage());
            }
        }
        return width;
    }

    public static int getImageHeightFromUrl(String imgUrl) {
        int height = 0;
        if(!TextUtils.isEmpty(imgUrl)) {
            try {
                Uri uri = Uri.parse(imgUrl);
                String h = uri.getQueryParameter("h");
                if(!TextUtils.isEmpty(h)) {
                    // Same parsing as the width helper, so a missing, empty or non-numeric h
                    // returns 0.
                    height = Integer.valueOf(h);
                }
            } catch (Exception ex) {
                MLog.e("meituan_base", "ImageUtils.getImageHeightFromUrl, ex = " + ex.getMessage());
            }
        }
        return height;
    }

    public static String imageTypeInt2String(int type) {
        // Inverse of imageTypeString2Int: codes 1, 3 and 4 map to png, bmp and gif, and every
        // other code, including 2, maps to jpg.
        switch (type) {
            case 1: return "png";
            case 3: return "bmp";
            case 4: return "gif";
            default: return "jpg";
        }
    }

    public static int imageTypeString2Int(String type) {
        if(!TextUtils.isEmpty(type)) {
            // Lowercased first so IMAGE/PNG and image/png give the same code; any MIME type other
            // than png, bmp or gif, and null or empty input, falls to 2.
            String mimeType = type.toLowerCase();
            if(TextUtils.equals(mimeType, "image/png")) {
                return 1;
            } else if(TextUtils.equals(mimeType, "image/bmp")) {
                return 3;
            } else if(TextUtils.equals(mimeType, "image/gif")) {
                return 4;
            }
        }
        return 2;
    }

    public static boolean isAvalidImageType(String type) {
        boolean isValid = false;
        if(!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            // Matches bare extension names, not MIME types, case-insensitively; webp is accepted
            // here even though the integer-code helpers have no code for it.
            if(type.equals("jpg")
                    || type.equals("jpeg")
                    || type.equals("bmp")
                    || type.equals("gif")
                    || type.equals("png")
                    || type.equals("webp")) {
                isValid = true;
            }
        }
        return isValid;
    }

    /** 生成缩略图并写入指定路径，失败时只记录日志 */
    public static void createThumbnail(Bitmap bitmap, String path, int destWidth, int destHeight) {
        try {
            // Starts from the requested box, then shrinks the shorter side to keep the aspect
            // ratio; a square bitmap keeps destWidth by destHeight as given.
            int thumbWidth = destWidth;
            int thumbHeight = destHeight;
            //图像压缩比
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // Example: an 800x400 bitmap with a 200x200 box gives 200*400/800 = 100, so
                // 200x100; integer division truncates.
                thumbHeight = thumbWidth * bitmap.getHeight() / bitmap.getWidth();
                if (thumbHeight < MIN_PIC_SIZE) {
                    // Example: a 2000x100 bitmap with a 200 box would give height 10, so height is
                    // raised to 50 and width recomputed as 50*2000/100 = 1000.
                    thumbHeight = MIN_PIC_SIZE;
                    thumbWidth = thumbHeight * bitmap.getWidth() / bitmap.getHeight();
                }
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                thumbWidth = thumbHeight * bitmap.getWidth() / bitmap.getHeight();
                if (thumbWidth < MIN_PIC_SIZE) {
                    thumbWidth = MIN_PIC_SIZE;
                    thumbHeight = thumbWidth * bitmap.getHeight() / bitmap.getWidth();
                }
            }
            // extractThumbnail scales and center-crops to exactly the computed size.
            Bitmap bmpThumb = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight);
            FileOutputStream out = new FileOutputStream(path);
            // PNG keeps transparency; opaque images use the smaller JPEG, both at quality 70 (PNG
            // is lossless and ignores it).
            if(bmpThumb.hasAlpha()) {
                bmpThumb.compress(Bitmap.CompressFormat.PNG, 70, out);
            } else {
                bmpThumb.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
            out.flush();
            out.close();
            // The source bitmap is left untouched; only the thumbnail is recycled once written.
            if(!bmpThumb.isRecycled()) {
                bmpThumb.recycle();
            }
            MLog.i("meituan_base", "ImageMsgHandler.createThumbnail, path = " + path);
        } catch (Exception | OutOfMemoryError e) {
            MLog.i("meituan_base", "ImageMsgHandler.createThumbnail, exception = " + e.toString());
        }
    }

    /**
     * Decodes so the result fits inside reqWidth by reqHeight; returns null when the file does not
     * exist or the decode fails.
     */
    public static Bitmap getCompressBitmap(int reqWidth, int reqHeight, String imgPath) {
        BitmapFactory.Options tempOptions = getBoundOptionByUri(imgPath);
        if(tempOptions == null) {
            return null;
        }
        int sampleSize = findSampleSizeSmallerThanDesire(tempOptions.outWidth, tempOptions.outHeight, reqWidth, reqHeight);
        return getBitmapByUri(imgPath, tempOptions, sampleSize);
    }

    /**
     * Variant whose result stays at least reqWidth by reqHeight in both dimensions, trading memory
     * for sharpness.
     */
    public static Bitmap getCompressBitmap2(int reqWidth, int reqHeight, String imgPath) {
        BitmapFactory.Options tempOptions = getBoundOptionByUri(imgPath);
        if(tempOptions == null) {
            return null;
        }
        int sampleSize = findSampleSizeLargerThanDesire(tempOptions.outWidth, tempOptions.outHeight, reqWidth, reqHeight);
        return getBitmapByUri(imgPath, tempOptions, sampleSize);
    }

    private static Bitmap getBitmapByUri(String imgPath, BitmapFactory.Options tempOptions, int sampleSize) {
        Bitmap bitmap = null;
        if(FileUtils.isFileExist(imgPath)) {
            FileInputStream inputStream = null;
            try {
                // Reuses the bounds-pass Options, so inJustDecodeBounds must be switched back to
                // false here or the call would return no pixels.
                tempOptions.inSampleSize = sampleSize;
                tempOptions.inJustDecodeBounds = false;
                tempOptions.inPurgeable = true;
                tempOptions.inInputShareable = true;
                tempOptions.inTempStorage = new byte[BITMAP_OPTIONS_TEMP_SIZE];
                // RGB_565 uses two bytes per pixel instead of four, halving memory at the cost of
                // the alpha channel and some color depth.
                tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                inputStream = new FileInputStream(imgPath);
                // Decoding from the file descriptor lets the inTempStorage buffer be used while
                // reading; any failure leaves bitmap null.
                bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, tempOptions);
            } catch (Exception e) {
                MLog.e("meituan_base", "ImageUtils.getBitmapByUri,Exception____" + e.getMessage());
            } catch (OutOfMemoryError e) {
                MLog.e("meituan_base",  "ImageUtils.getBitmapByUri,OutOfMemoryError___" + e.getMessage());
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Byte-array counterpart of getCompressBitmap; shares the same bounds-then-decode sequence and
     * sample-size rule.
     */
    public static Bitmap getCompressBitmapByBytes(byte[] datas, int reqWidth, int reqHeight) {
        BitmapFactory.Options tempOptions = getBoundOptionByBytes(datas);
        if(tempOptions == null) {
            return null;
        }
        int sampleSize = findSampleSizeSmallerThanDesire(tempOptions.outWidth, tempOptions.outHeight, reqWidth, reqHeight);
        return getBitmapByBytes(datas, tempOptions, sampleSize);
    }

    public static Bitmap getCompressBitmapByBytes2(byte[] datas, int reqWidth, int reqHeight) {
        BitmapFactory.Options tempOptions = getBoundOptionByBytes(datas);
        if(tempOptions == null) {
            return null;
        }
        int sampleSize = findSampleSizeLargerThanDesire(tempOptions.outWidth, tempOptions.outHeight, reqWidth, reqHeight);
        return getBitmapByBytes(datas, tempOptions, sampleSize);
    }

    private static Bitmap getBitmapByBytes(byte[] imgBytes, BitmapFactory.Options options, int sampleSize) {
        Bitmap bitmap = null;
        // Null or empty input skips decoding and returns null; only OutOfMemoryError is caught, so
        // other runtime errors propagate to the caller.
        if (imgBytes != null && imgBytes.length > 0) {
            try {
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static BitmapFactory.Options getBoundOptionByUri(String imgPath) {
        // Returns null for a missing file, which the two getCompressBitmap methods use to return
        // null early.
        if(!FileUtils.isFileExist(imgPath)) {
            return null;
        }
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read and outWidth/outHeight are filled, so no
        // pixel memory is allocated.
        tempOptions.inJustDecodeBounds = true;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(imgPath, tempOptions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
        return tempOptions;
    }

    public static final BitmapFactory.Options getBoundOptionByBytes(byte[] imgBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Unlike the path variant this never returns null, so callers' null checks do not catch
        // undecodable bytes; if the bytes cannot be read, BitmapFactory reports outWidth and
        // outHeight as -1.
        BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length,options);
        return options;
    }

    /*
    取不小于较大缩放比的最小 2 的幂作为采样率，解码后的图片不超过期望尺寸
    */
    public static int findSampleSizeSmallerThanDesire(int width, int height, int expectWidth, int expectHeight) {
        int sampleSize = 1;
        double ratio1 = (double) width / expectWidth;
        double ratio2 = (double) height / expectHeight;
        double ratio = Math.max(ratio1, ratio2);
        // Example: a 100x2000 image with a 100x100 target gives ratios 1 and 20, a gap of 19 over
        // the limit, so the size stays 1 and the image is not downsampled.
        if(Math.abs(ratio2 - ratio1) > WIDTH_HEIGHT_RATIO_LIMIT) {
            //宽高比差距太大时,不压缩
        } else {
            // Doubles until the power of two reaches the larger ratio. Example: 4000x3000 to
            // 1000x1000 gives ratios 4 and 3; 1 becomes 2, then 4, and 4 is not below 4, so 4 and
            // a 1000x750 result.
            while (sampleSize < ratio) {
                sampleSize <<= 1;
            }
        }
        return sampleSize;
    }

    /*
    取不超过较小缩放比的最大 2 的幂作为采样率，解码后的图片不小于期望尺寸
    */
    public static int findSampleSizeLargerThanDesire(int width, int height, int expectWidth, int expectHeight) {
        int sampleSize = 1;
        double ratio1 = (double) width / expectWidth;
        double ratio2 = (double) height / expectHeight;
        double ratio = Math.min(ratio1, ratio2);
        // Stops before the doubled size passes the smaller ratio. Example: 4000x3000 to 1000x1000
        // gives min ratio 3; 2 fits, 4 does not, so 2 and a 2000x1500 result. Ratios below 2, or
        // negative ones from a failed bounds pass, leave 1.
        while (sampleSize << 1 <= ratio) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Writes decoded Base64 image data to a file and returns it; when imgCacheFilePath is empty
     * the name is derived from the data itself under imgCacheDir.
     */
    public static File getImageFileFromBase64(String imageData, String imgCacheDir, String imgCacheFilePath) {
        if (imageData != null) {
            FileOutputStream fos = null;
            File imgFile;
            try {
                String imgCachePath = imgCacheFilePath;
                if (TextUtils.isEmpty(imgCachePath)) {
                    imgCachePath = imgCacheDir + FileUtils.getCacheFileName(imageData);
                }
                imgFile =  new File(imgCachePath);
                // An existing file is returned as is, without decoding or comparing its content,
                // so identical data is written only once.
                if (imgFile.exists()) {//已存在的话,不重复创建
                    return imgFile;
                }
                // Drops everything up to the first comma, such as a data-URI header ending in
                // base64,; without a comma indexOf gives -1 and the whole string is kept.
                imageData = imageData.substring(imageData.indexOf(",") + 1);
                fos = new FileOutputStream(imgCachePath);
                byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
                fos.write(decodedString);
                fos.flush();
                return imgFile;
            } catch (Exception e) {
                MLog.e("meituan_base", "getImageFileFromBase64,e=" + e.getMessage());
            } catch (OutOfMemoryError e) {
                MLog.e("meituan_base", "getImageFileFromBase64,e=" + e.getMessage());
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new File("");
    }

    /**
     * Same decode-and-write path as the method above, but always writes to the given imgPath.
     */
    public static File getImageFileFromBase64(String imageData, String imgPath) {
        if (imageData != null) {
            FileOutputStream fos = null;
            File imgFile;
            try {
                imgFile =  new File(imgPath);
                if (imgFile.exists()) {//已存在的话,不重复创建
                    return imgFile;
                }
                imageData = imageData.substring(imageData.indexOf(",") + 1);
                fos = new FileOutputStream(imgPath);
                byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
                fos.write(decodedString);
                fos.flush();
                return imgFile;
            } catch (Exception e) {
                MLog.e("meituan_base", "getImageFileFromBase64,e=" + e.getMessage());
            } catch (OutOfMemoryError e) {
                MLog.e("meituan_base", "getImageFileFromBase64,e=" + e.getMessage());
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new File("");
    }

    /**
     *Create a file Uri for saving an image or video
     */
    public static Uri getOutputMediaFileUri(Context context){
        // Only computes a path; no file is created, and null comes back whenever
        // getOutputMediaFile fails.
        File mediaFile = getOutputMediaFile(context);
        if(mediaFile == null) {
            return null;
        }
        return Uri.fromFile(mediaFile);
    }

    /**
     *Create a File for saving an image or video
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getOutputMediaFile(Context context){
        File mediaFile = null;
        // Null context or unusable external storage returns null before any directory is touched.
        if(context == null || FileUtils.isSdcardValid(context) == false) {
            return mediaFile;
        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DaXiang_Chat");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // A directory that cannot be created also yields null rather than a path that cannot
            // be written.
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = DATE_FORMAT.format(new Date());
        // Always a .jpg name from the shared DATE_FORMAT, so the caller must write JPEG data for
        // the extension to match.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Content-Uri variant that keeps the result at least reqWidth by reqHeight and applies EXIF
     * rotation. The bounds pass reads through the content resolver while the decode reads the
     * resolved file path.
     */
    public static Bitmap getCompressBitmapByUri2(Context context, Uri imgUri, int reqWidth, int reqHeight) {
        BitmapFactory.Options tempOptions = getBoundOptionByUri(context, imgUri);
        int sampleSize = findSampleSizeLargerThanDesire(tempOptions.outWidth, tempOptions.outHeight, reqWidth, reqHeight);
        return getBitmapByUri(context, imgUri, tempOptions, sampleSize);
    }

    private static Bitmap getBitmapByUri(Context context, Uri imgUri, BitmapFactory.Options tempOptions, int sampleSize) {
        Bitmap bitmap = null;
        // The Uri is first resolved to a file path, which may copy the content into app storage,
        // before decoding from that file.
        String imgPath = ImageUtils.getPathFromUri(context, imgUri);
        if(FileUtils.isFileExist(imgPath)) {
            InputStream inputStream = null;
            try {
                tempOptions.inSampleSize = sampleSize;
                tempOptions.inJustDecodeBounds = false;
                tempOptions.inPurgeable = true;
                tempOptions.inInputShareable = true;
                tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                inputStream = new FileInputStream(imgPath);
                bitmap = BitmapFactory.decodeStream(inputStream, null, tempOptions);
                // The orientation value is passed to postRotate, which takes degrees, so a rotated
                // copy is built and the unrotated bitmap recycled; 0 skips this.
                int exifOritation = ExifUtils.getExifOrientation(imgPath);
                if(bitmap != null && exifOritation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(exifOritation);
                    // The rotated copy is a second full bitmap in memory until the original is
                    // recycled, which the OutOfMemoryError catch covers.
                    Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = thumb;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        return bitmap;
    }

    /**
     * Reads only the header through the content resolver; a missing Uri is logged and the Options
     * are returned unfilled instead of null.
     */
    public static BitmapFactory.Options getBoundOptionByUri(Context context, Uri imgUri) {
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(inputStream, null, tempOptions);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return tempOptions;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        // Chooses PNG for bitmaps with alpha so transparency survives; quality then only affects
        // the JPEG branch, since PNG ignores it.
        if(bitmap.hasAlpha()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, localByteArrayOutputStream);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, localByteArrayOutputStream);
        }
        byte[] result = localByteArrayOutputStream.toByteArray();
        IOUtils.closeQuietly(localByteArrayOutputStream);
        return result;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        // Only file and content schemes are handled; any other scheme returns null.
        if (scheme.equals("file")) {
            //uri path
            path = uri.getSchemeSpecificPart();
        } else if (scheme.equals("content")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Asks the media store for the DATA column, which holds a file path when the provider
            // supplies one.
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            // With no path from the query, the content is copied into an images folder under the
            // app's external files directory.
            if(TextUtils.isEmpty(path) && FileUtils.isSdcardValid(context)) {
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    path = FileUtils.getExternalFilesAbsolutePath(context) + "/images/";
                    inputStream = context.getContentResolver().openInputStream(uri);
                    // The file name is the MD5 of the Uri string, so the same Uri always maps to
                    // the same copy and later calls reuse it.
                    File picFile = new File(path, HashUtils.MD5(uri.toString()));
                    path = path + picFile.getName();
                    // An existing copy is not rewritten, so its content is not refreshed if the
                    // Uri's data changes.
                    if(picFile.exists() == false) {
                        File parentDir = picFile.getParentFile();
                        if(parentDir.exists() == false){
                            FileUtils.createFileFolder(picFile.getPath());
                        }
                        picFile.createNewFile();
                        outputStream = new FileOutputStream(picFile);
                        copy(inputStream, outputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    MLog.w("meituan_base", "getPathFromUri, error = " + e.toString());
                } finally {
                    if(inputStream != null) {
                        IOUtils.closeQuietly(inputStream);
                    }
                    if(outputStream != null) {
                        IOUtils.closeQuietly(outputStream);
                    }
                }
            }
        }
        return path;
    }

    /**
     * Copies in 4 KB chunks until read returns -1; neither stream is closed here, so the caller
     * owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
