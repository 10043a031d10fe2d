/*
 * Prepares a photo from a file path for upload. simpleSize decodes it with a power-of-two sample
 * factor, and scaleBitmap shrinks it to fit 720 by 1280 in either orientation and then rotates it.
 * createUploadImage chains those two steps, with the angle usually coming from getExifOrientation.
 * compressBitmap is a separate step that re-encodes a bitmap as JPEG close to a size in KB.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.Size;

import com.dianping.util.image.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static Bitmap createUploadImage(String imgUri, int rotateDegree) {
        int targetW = 720;
        int targetH = 1280;
        Bitmap bitmap = simpleSize(imgUri, targetW, targetH);
        bitmap = scaleBitmap(bitmap, rotateDegree, targetW, targetH);
        return bitmap;

    }

    public static Bitmap simpleSize(String imgUri, int targetW, int targetH) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions into opt and does not allocate any pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgUri, opt);

            int width = opt.outWidth;
            int height = opt.outHeight;

            // Swapping puts the shorter side in width, so a landscape image is measured against
            // the portrait 720x1280 target.
            if (width > height) {
                int tem = width;
                width = height;
                height = tem;
            }

            int be = 1;
            if (width > targetW || height > targetH) { // 超出目标尺寸时缩放
                int sx = height / 2;
                int sy = width / 2;
                // Doubles be while half the long side divided by be still exceeds targetH and half
                // the short side still exceeds targetW. Example: 4000x3000 becomes width 3000,
                // height 4000, so sx is 2000 and sy is 1500; be 1 passes, be 2 gives 1000, which
                // is not above 1280, so be stays 2 and decoding yields about 2000x1500.
                while ((sx / be > targetH && sy / be > targetW)) {
                    be *= 2;
                }
            }
            opt.inSampleSize = be;
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imgUri, opt);
        } catch (Exception ex) {
            // If anything above throws, the file is decoded again at full size with no sampling;
            // this call is outside any try, so an exception here propagates to the caller.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imgUri, opt);
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int rotateDegree, int targetW, int targetH) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resizeBmp;
        try {
            float scaleWidht;

            float minsideLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float maxsideLen = Math.max(bitmap.getWidth(), bitmap.getHeight());

            // The scale is the smaller of the short-side and long-side ratios, so the result fits
            // 720x1280 in either orientation. It is applied only when below 1, so small images are
            // never enlarged. Example: 2000x1500 gives 720/1500 = 0.48 and 1280/2000 = 0.64, so
            // 0.48 is used and the result is 960x720.
            scaleWidht = (float) (targetW) / minsideLen;
            float scal = Math.min((float) (targetH) / maxsideLen,
                    scaleWidht);

            resizeBmp = bitmap;
            if (scal < 1) {
                resizeBmp = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * scal),
                        (int) (bitmap.getHeight() * scal), true);
            }
        } catch (Throwable ignore) {
            // On any failure while scaling, it falls back to a fixed 700x700 bitmap, which does
            // not keep the aspect ratio.
            resizeBmp = Bitmap.createScaledBitmap(bitmap, 700, 700, true);
        }

        if (rotateDegree != 0 && resizeBmp != null) {
            resizeBmp = BitmapUtils.rotateImg(resizeBmp, rotateDegree);
        }

        return resizeBmp;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. An unreadable file, a missing tag
     * or any other tag value, such as a mirrored orientation, gives 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }
        return degree;
    }

    /**
     * 质量压缩
     *
     * @param bitmap    需要压缩的bitmap原图
     * @param compressto 需要压缩到的大小 KB
     * @return ByteArrayInputStram
     */
    public static ByteArrayInputStream compressBitmap(Bitmap bitmap, @Size(min = 0) int compressto) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayInputStream isBm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The size test compares uncompressed pixel memory (row bytes times height, in KB) with
        // compressto, not the JPEG just written. When compressto is 0 or that raw size is small
        // enough, the quality-100 output is returned unchanged.
        if (compressto > 0 && bitmap.getRowBytes() * bitmap.getHeight() / 1024 > compressto) {
            options = 70;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if ((baos.toByteArray().length / 1024) > compressto) {
                // Cuts quality in proportion to how far the quality-70 output overshoots. The
                // divisor is at least compressto + 1, so it is never zero. Example: a 200 KB
                // target and 400 KB of output give 200 / 400 * 70 = 35.
                options = (int) ((double) compressto / (baos.toByteArray().length / 1024) * options);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            // Then lowers quality in steps of 10 while the output is over compressto + 10 KB, and
            // stops at quality 0 even if the output is still larger.
            while (baos.toByteArray().length / 1024 > compressto + 10 && options > 0) {
                options -= 10;
                if (options < 0) options = 0;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
        }
        isBm = new ByteArrayInputStream(baos.toByteArray());
        return isBm;
    }
}
