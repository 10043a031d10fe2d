/*
 * Shows network-loaded images cropped to a circle. Every bitmap passed to setImageBitmap, or
 * loaded by setImageResource, is rotated by the inherited direction, cut to a circle by
 * getCircleBitmap and handed to the parent view. With the stroke width left at 0, no border is
 * drawn.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.dianping.base.widget.NetworkThumbView;

public class CircleNetworkImageView extends NetworkThumbView {
    private int mStrokeWidth = 0;
    private int mStrokeColor = 0;

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Bitmap getCircleBitmap(Bitmap bitmap, int circleLen) {
        Bitmap result = null;

        if (bitmap == null) {
            return result;
        }

        // Example: a 200x100 bitmap with circleLen 0 gives a 100x100 result.
        if (circleLen == 0) {
            // obtain the minimum length of the original bitmap;
            circleLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }

        result = Bitmap.createBitmap(circleLen, circleLen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        Rect dst = new Rect(0 + mStrokeWidth, 0 + mStrokeWidth, circleLen - mStrokeWidth, circleLen - mStrokeWidth);
        RectF rst = new RectF(dst);
        paint.setAntiAlias(true);
        // The filled disc is the mask; SRC_IN below keeps bitmap pixels only where the disc was
        // drawn.
        canvas.drawArc(rst, 0, 360, true, paint);

        // paint all pixels of the circle which is also in the original image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is the same rect moved to the centre of the longer side, used unscaled.
        Rect src = new Rect(dst);
        // Example: a 200x100 bitmap, circleLen 100 and stroke 0 give dst (0,0,100,100), and src
        // moves 50 to the right to (50,0,150,100), the middle square. The max with 0 keeps the
        // offset from going negative when circleLen exceeds a side.
        src.offset(Math.max(0, (bitmap.getWidth() - circleLen) / 2), Math.max(0, (bitmap.getHeight() - circleLen) / 2));
        canvas.drawBitmap(bitmap, src, dst, paint);

        // paint the circle border
        if (mStrokeWidth > 0) {
            dst = new Rect(0, 0, circleLen, circleLen);
            rst = new RectF(dst);

            // With the paint's default fill style this draws a full disc in mStrokeColor behind
            // the image, so only the outer ring mStrokeWidth pixels wide stays visible.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            paint.setColor(mStrokeColor);
            canvas.drawArc(rst, 0, 360, false, paint);
        }

        return result;
    }

    public void setImageBitmap(Bitmap bmp) {
        if (savedScaleType != null) {
            setScaleType(savedScaleType);
        }

        // Rotation is in degrees about the bitmap centre and makes a new bitmap; a null bitmap
        // skips it, and getCircleBitmap then returns null.
        if (direction != 0 && bmp != null) {
        	Matrix ma = new Matrix();
        	ma.setRotate(direction, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
        	bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), ma, false);
        }

        currentPlaceholder = false;

        bmp = getCircleBitmap(bmp, 0);
        super.setImageBitmap(bmp);
    }

    public void setImageResource(int resId) {
        // The resource must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bmp = ((BitmapDrawable) getContext().getResources().getDrawable(resId)).getBitmap();
        setImageBitmap(bmp);
    }
}
