/*
 * Loads image files into Bitmaps with optional subsampling, and reads image dimensions without
 * decoding pixels. It also computes target sizes. resize scales a size toward a box whose sides
 * lie between trigger (lower) and limit (upper) values. calculateInSampleSize picks a power-of-two
 * downsample factor. A caller can read the size first, derive a factor from it, then decode with
 * that factor. A missing file is logged and gives null or a 0x0 size, and each opened stream is
 * closed in a finally block through closeQuietly.
 */
package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtil {

	public static Bitmap getBitmapByImagePath(String imagePath) {
		// A sample size of 1 decodes at full resolution.
		return getBitmapByImagePath(imagePath, 1);
	}
	
	public static Bitmap getBitmapByImagePath(String imagePath, int inSampleSize) {
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(imagePath)) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			//压缩模式
			opts.inSampleSize = inSampleSize;
			opts.inDither = false;

			//允许系统在内存不足时回收像素数据
			opts.inPurgeable = true;
			//告诉解码器是可以重用的
			opts.inInputShareable = true;

			//内存临时空间
			byte[] tempStorage = new byte[16384];
			// The decoder uses this 16 KB buffer as its scratch space instead of allocating its
			// own.
			opts.inTempStorage = tempStorage;
			
			FileInputStream in = null;
			try {
				in = new FileInputStream(imagePath);
				// Only a missing file is caught here; decodeStream returns null when the file is
				// not a readable image, so bitmap stays null.
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			} catch (FileNotFoundException e) {
				Log.i("ImagePickerJsHandler",
						e.getLocalizedMessage());
			} finally {
				closeQuietly(in);
			}
		}

		return bitmap;
	}
	
	public static ImageSize getBitmapSizeByImagePath(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and returns
		// no bitmap, so the result of decodeStream is ignored.
		opts.inJustDecodeBounds = true;
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(imagePath);
			BitmapFactory.decodeStream(in, null, opts);
		} catch (FileNotFoundException e) {
			Log.i("ImagePickerJsHandler", e.getLocalizedMessage());
			return new ImageSize(0, 0);
		} finally {
			closeQuietly(in);
		}
		
		// If the file could not be decoded, BitmapFactory leaves outWidth and outHeight at -1.
		return new ImageSize(opts.outWidth, opts.outHeight);
	}
	
	private static void closeQuietly(FileInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
	
	
    /**
     * Scales orignal by one factor so that its sides move toward the range from
     * triggerWidth/triggerHeight up to width/height, keeping the aspect ratio. Each branch below
     * picks the factor for one arrangement of the two sides against the bounds.
     */
    public static ImageSize resize(ImageSize orignal,
			float width,
			float height,
			float triggerWidth,
			float triggerHeight) {
                int srcWidth = orignal.getWidth();
                int srcHeight = orignal.getHeight();
                // The size is returned unchanged when both sides already lie in their ranges. It
                // is also unchanged when one side is above its limit while the other is below its
                // trigger, because no single factor can move both into range.
                if (!((srcWidth >= triggerWidth) &&
                                (srcWidth <= width) &&
                                (srcHeight >= triggerHeight) &&
                                (srcHeight <= height)) &&
                    !((srcWidth > width) && (srcHeight < triggerHeight)) &&
                    !((srcWidth < triggerWidth) && (srcHeight > height))
                ) {
                        float scale = 1.0f;//默认不缩放
                        // Both sides are at or above their limits. For example, 2000x1000 with
                        // limit 1000x800 and trigger 200x100 gives scaleBig = max(0.5, 0.8) = 0.8
                        // and scaleSmall = max(0.1, 0.1) = 0.1, so the scale is 0.1 and the result
                        // is 200x100. When both triggers are 0, scaleSmall is 0 and scaleBig is
                        // used.
                        if ((srcWidth >= width) && (srcHeight >= height)) {
                                float tempWidth = 0f;
                                float tempHeight = 0f;
                                tempWidth = width / srcWidth;
                                tempHeight = height / srcHeight;
                                float scaleBig = Math.max(tempWidth, tempHeight);
                                
                                tempWidth = triggerWidth / srcWidth;
                                tempHeight = triggerHeight / srcHeight;
                                float scaleSmall = Math.max(tempWidth, tempHeight);
                                
                                if (scaleSmall == 0f) {
                                        scale = scaleBig;
                                } else {
                                        scale = Math.min(scaleBig, scaleSmall);
                                }
                        } else if ((srcWidth < triggerWidth) && (srcHeight < triggerHeight)) {
                                float tempWidth = triggerWidth / srcWidth;
                                float tempHeight = triggerHeight / srcHeight;
                                float scaleBig = Math.max(tempWidth, tempHeight);
                                
                                tempWidth = width / srcWidth;
                                tempHeight = height / srcHeight;
                                float scaleSmall = Math.min(tempWidth, tempHeight);
                                
                                scale = Math.max(scaleBig, scaleSmall);
                        } else if ((srcWidth > width) && (srcHeight <= height) && (srcHeight >= triggerHeight)) {
                                float tempWidth = width / srcWidth;
                                float tempHeight = triggerHeight / srcHeight;
        
                                if (tempHeight == 0f) {
                                        scale = tempWidth;
                                } else {
                                        scale = Math.max(tempWidth, tempHeight);
                                }
                        } else if ((srcHeight > height) && (srcWidth <= width) && (srcWidth >= triggerWidth)) {
                                float tempWidth = height / srcHeight;
                                float tempHeight = triggerWidth / srcWidth;
        
                                if (tempHeight == 0f) {
                                        scale = tempWidth;
                                } else {
                                        scale = Math.max(tempWidth, tempHeight);
                                }
                        } else {
                                if (srcWidth < triggerWidth) {
                                    scale = triggerWidth / srcWidth;
                            } else if (srcHeight < triggerHeight) {
                                    scale = triggerHeight / srcHeight;
                            }
                        }
                        // The casts truncate toward zero, so 333.9 becomes 333.
                        int destWidth = (int) (srcWidth * scale);
                        int destHeight = (int) (srcHeight * scale);
                        
                        return new ImageSize(destWidth, destHeight);
                }
                
                return orignal;
    }
    
    /**
     * Starting from 1, the factor doubles while half the source divided by the factor still
     * exceeds the request in both dimensions. For example, 4000x3000 requested at 1000x750 has
     * halves of 2000x1500. With a factor of 1, 2000 > 1000 and 1500 > 750, so the factor becomes
     * 2. Then 1000 > 1000 fails and 2 is returned, which decodes to 2000x1500.
     */
    public static int calculateInSampleSize(ImageSize options, ImageSize reqSize) {
        final int height = options.getHeight();
        final int width = options.getWidth();
        
        final int reqHeight = reqSize.getHeight();
        final int reqWidth = reqSize.getWidth();
        
        int inSampleSize = 1;
        
        // If neither side exceeds the request, the factor stays 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight &&
                    (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
        }
        
        return inSampleSize;
    }

}
