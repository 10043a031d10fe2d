/*
 * Prepares a photo file for upload: readPictureDegree turns the file's EXIF orientation into a
 * rotation angle. createUploadImage decodes the file, downsamples and scales it so its short side
 * fits a caller limit and its long side fits 4096, applies the rotation, and flattens transparency
 * onto white. It first reads only the bounds, picks a power-of-two sample size, retries decoding
 * with larger samples when a decode fails, then does the exact scale and rotation in one matrix
 * pass. If that pass fails it falls back to a 1400-pixel box; a failed decode or two failed resize
 * passes return null.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.dianping.util.exception.ExceptionUtil;

@SuppressWarnings("JavaDoc")
public class BitmapUtils {

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; every other value, including a
     * missing tag, a mirrored orientation or a failure to open the file, yields 0.
     */
    public static int readPictureDegree(String pathName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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
                default:
                    degree = 0;
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * direction is the clockwise rotation to apply, as returned by readPictureDegree; the limits
     * refer to the rotated (displayed) image, and the method returns null unless both limits are
     * positive.
     */
    public static Bitmap createUploadImage(String photoPath, ImageTypeHelper.ImageType type, int maxWidthIfShortSide, int maxHeightIfShortSide, int direction) {
        if (maxWidthIfShortSide > 0 && maxHeightIfShortSide > 0) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            int inSampleSize = 1;
            try {
                BitmapFactory.decodeFile(photoPath, options);
            } catch (Exception e) {
                return null;
            }

            int originalValue0;
            int originalValue1;
            // For 90 or 270 the stored width and height are swapped, so originalValue0 and
            // originalValue1 are the displayed width and height.
            if (direction != 0 && direction != 180) {
                originalValue0 = options.outHeight;
                originalValue1 = options.outWidth;
            } else {
                originalValue0 = options.outWidth;
                originalValue1 = options.outHeight;
            }

            // Chooses which caller limit applies: the short side gets its limit and the long side
            // gets 4096; a square counts as width-short.
            boolean widthIsShortSide = originalValue0 <= originalValue1;

            // Doubles the sample size while the next halving would still leave the short side over
            // its limit or the long side over 4096, so the matrix scale below trims the rest.
            // Example: 4000x3000, direction 0, maxHeightIfShortSide 800. At 2 the height 1500
            // exceeds 800, so the sample becomes 2. At 4 the height 750 and width 1000 both fit,
            // so the loop stops and the file decodes at 2000x1500.
            while (true) {
                // inSampleSize是取1/2的整数倍
                int nextSampleSize = inSampleSize * 2;

                int resultValue0 = originalValue0 / nextSampleSize;
                int resultValue1 = originalValue1 / nextSampleSize;

                boolean doSample;
                if (widthIsShortSide) {
                    doSample = resultValue0 > maxWidthIfShortSide || resultValue1 > 4096;
                } else {
                    doSample = resultValue1 > maxHeightIfShortSide || resultValue0 > 4096;
                }

                if (!doSample) {
                    break;
                }
                inSampleSize = nextSampleSize;
            }


            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;

            // Makes up to five decode attempts; each failed attempt, such as one that runs out of
            // memory, doubles the sample size, e.g. 2, 4, 8, 16, 32.
            for (int i=1;i<=5 && bitmap==null;i++,inSampleSize=inSampleSize*2) {
                try {
                    options.inSampleSize = inSampleSize;
                    bitmap = BitmapFactory.decodeFile(photoPath, options);
                } catch (Throwable e) {
                    CodeLogUtils.i(BitmapUtils.class, "uploadPhotoDebug", "error occurs in sampling bitmap, error=" + ExceptionUtil.throwable2string(e));
                }
            }

            if (null == bitmap) {
                return null;
            }

            float wProportion = 1;
            float hProportion = 1;
            int width;
            int height;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            float value0;
            float value1;

            Bitmap result = bitmap;

            // The decoded bitmap is still unrotated, so its sides are swapped again to compare
            // them with the displayed-orientation limits.
            if (direction == 0 || direction == 180) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                value0=width;
                value1=height;
            } else {
                width = bitmap.getHeight();
                height = bitmap.getWidth();
                value0=width;
                value1=height;
            }

            float value0Limit;
            float value1Limit;
            if (widthIsShortSide) {
                value0Limit = maxWidthIfShortSide;
                value1Limit = 4096;
            } else {
                value0Limit = 4096;
                value1Limit = maxHeightIfShortSide;
            }

            // Continuing the example, 4096/2000 and 800/1500 give a factor of about 0.533, scaling
            // 2000x1500 to about 1067x800; a factor of 1 or more is ignored, so images are never
            // enlarged.
            try {
                wProportion = value0Limit / value0;
                hProportion = value1Limit / value1;
                float proportion = Math.min(hProportion, wProportion);

                Matrix matrix = new Matrix();
                if (proportion < 1) {
                    matrix.postScale(proportion, proportion);
                }

                if (direction != 0) {
                    matrix.postRotate(direction);
                }

                if (proportion < 1 || direction != 0) {
                    // A new bitmap is built only when scaling or rotation is needed, and the
                    // source is recycled only if a distinct bitmap came back, since createBitmap
                    // can return the same instance.
                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != result) {
                        bitmap.recycle();
                    }
                }
            } catch (Throwable e) {
                CodeLogUtils.i(BitmapUtils.class, "uploadPhotoDebug", "error occurs in resize bitmap, error=" + ExceptionUtil.throwable2string(e));
                // The fallback caps the unrotated decoded width and height at 1400 each and
                // ignores the caller limits.
                wProportion = 1400 / w;
                hProportion = 1400 / h;

                try {
                    float proportion = Math.min(hProportion, wProportion);

                    Matrix matrix = new Matrix();
                    if (proportion < 1) {
                        matrix.postScale(proportion, proportion);
                    }

                    if (direction != 0) {
                        matrix.postRotate(direction);
                    }

                    if (proportion < 1 || direction != 0) {
                        result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap != result) {
                            bitmap.recycle();
                        }
                    }
                } catch (Throwable e2) {
                    CodeLogUtils.i(BitmapUtils.class, "uploadPhotoDebug", "error occurs in resize bitmap 2, error=" + ExceptionUtil.throwable2string(e2));
                    return null;
                }
            }

            if (result!=null) {
                // On API 27 a half-float (RGBA_F16) bitmap is given an ARGB_8888 canvas instead.
                boolean needConvert = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && result.getConfig() == Bitmap.Config.RGBA_F16;
                // Transparent images are drawn over opaque white, so transparent pixels end up
                // white; on failure the unflattened result is kept.
                if (type!=null && type.hasAlpha()) { // 如果有透明度
                    try {
                        Bitmap finalResult = Bitmap.createBitmap(result.getWidth(), result.getHeight(), needConvert ? Bitmap.Config.ARGB_8888 : result.getConfig());
                        finalResult.eraseColor(0xFFFFFFFF);
                        Canvas canvas = new Canvas(finalResult);
                        canvas.drawBitmap(result, 0, 0, null);
                        result.recycle();
                        result = finalResult;
                    } catch (Throwable e) {
                        CodeLogUtils.i(BitmapUtils.class, "uploadPhotoDebug", "error occurs in converting transparent pixel, error=" + ExceptionUtil.throwable2string(e));
                    }
                }

                // Converts F16 results that skipped or failed the alpha step; the copy is
                // immutable.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && result.getConfig() == Bitmap.Config.RGBA_F16) {
                    Bitmap newResult = result.copy(Bitmap.Config.ARGB_8888, false);
                    result.recycle();
                    result = newResult;
                }
            }

            return result;
        }
        return null;
    }

}
