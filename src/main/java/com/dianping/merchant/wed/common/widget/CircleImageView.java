/*
 * Shows every bitmap given to the view as a circular crop, optionally surrounded by a coloured
 * ring. setImageResource turns the drawable into a bitmap and routes it through setImageBitmap.
 * setImageBitmap first applies the inherited savedScaleType and rotation and clears
 * currentPlaceholder, then passes the result to getCircleBitmap before handing it to the parent.
 * getCircleBitmap paints a filled disc, composites the bitmap with SRC_IN so only pixels inside
 * the disc remain, and, when the stroke width is positive, paints a larger disc behind it with
 * DST_OVER.
 */
package com.dianping.merchant.wed.common.widget;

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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dianping.base.widget.NetworkThumbView;

public class CircleImageView extends NetworkThumbView {

    private int mStrokeWidth = 0;
    private int mStrokeColor = 0;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context,
                           AttributeSet attrs) {
        super(context,
                attrs);
    }

    public CircleImageView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context,
                attrs,
                defStyle);
    }

    public Bitmap getCircleBitmap(Bitmap bitmap,
                                  int diameter) {
        if (bitmap == null)
            return null;
        // 0 means: use the shorter side of the bitmap
        int circleSize = diameter == 0 ? Math.min(bitmap.getWidth(),
                bitmap.getHeight()) : diameter;
        // Square output, so the circle is inscribed.
        Bitmap output = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // Inset by the stroke width to leave room for the ring.
        Rect src = new Rect(mStrokeWidth, mStrokeWidth,
                circleSize - mStrokeWidth, circleSize - mStrokeWidth);
        Rect bitmapSrc = new Rect(src);
        // Centres the crop on the source. For a 200x100 bitmap, circleSize is 100, the x offset is
        // 50 and the y offset is 0, so columns 50 to 150 are used.
        bitmapSrc.offset(Math.max(0, (bitmap.getWidth() - circleSize) / 2),
                Math.max(0, (bitmap.getHeight() - circleSize) / 2));
        RectF rectF = new RectF(src);
        paint.setAntiAlias(true);
        canvas.drawArc(rectF, 0, 360, true, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps bitmap pixels only where the disc was drawn.
        canvas.drawBitmap(bitmap, bitmapSrc, src, paint);
        if (mStrokeWidth > 0) {
            Rect dst = new Rect(0, 0, circleSize, circleSize);
            RectF dstF = new RectF(dst);
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OVER));
            paint.setColor(mStrokeColor);
            // With useCenter false and the default fill style, a full disc is still painted.
            // DST_OVER puts it under the existing pixels, so only a band of mStrokeWidth around
            // the photo shows.
            canvas.drawArc(dstF, 0, 360, false, paint);
        }
        return output;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        if(savedScaleType != null) {
            setScaleType(savedScaleType);
        }

        if (direction != 0 && bmp != null) {
            Matrix ma = new Matrix();
            // Rotates about the bitmap centre.
            ma.setRotate(direction, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
            // Rotation returns a new bitmap; for angles that are not multiples of 90 its bounds
            // grow to fit.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), ma, false);
        }

        currentPlaceholder = false;
        // A diameter of 0 crops to the shorter side of the bitmap.
        bmp = getCircleBitmap(bmp, 0);
        super.setImageBitmap(bmp);
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        // Assumes the resource is a bitmap drawable.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bmp = bd.getBitmap();
        setImageBitmap(bmp);
    }
}
