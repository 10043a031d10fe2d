/*
 * Wraps a drawable with scale-type handling, paints a solid background (light gray by default)
 * behind it, and can clip the content to a circle or a rounded rectangle. In circle and rounded
 * modes, draw turns the current delegate into a bitmap, wraps it in a BitmapShader on a reused
 * paint and fills shapes with it. The shader is built on first use and rebuilt only after
 * setCurrent swaps in a different delegate. The corner setters store one shared radius plus
 * per-corner flags, and redrawBitmapForSquareCorners fills back the corners that should stay
 * square. A background color of 0 marks the background transparent, which skips every background
 * fill.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.utils.RoundedUtils;

import java.util.HashSet;
import java.util.Set;

public class PlaceholderDrawable extends ScaleTypeDrawable {
    private static final int DEFAULT_PLACEHOLDER_BACKGROUND_COLOR = 0xfff0f0f0;

    protected Paint placeholderBackgroundPaint;
    private int placeholderBackgroundColor = DEFAULT_PLACEHOLDER_BACKGROUND_COLOR;
    /**
     * Set only by setBackgroundColor, and only for color 0; when true, draw and the square-corner
     * pass skip every background fill.
     */
    boolean isTransparent = false;

    //圆角变量
    private boolean mCircle = false;
    /**
     * One radius shared by every rounded corner; setCornerRadius rejects differing nonzero values,
     * so per-corner variation lives only in mCornersRounded.
     */
    private float mCornerRadius = 0;
    /**
     * Indexed through the constants below, so the setters' parameter order (top-left, top-right,
     * bottom-right, bottom-left) never needs to match the array order.
     */
    private final boolean[] mCornersRounded = {false, false, false, false};
    private static int TOP_LEFT = 0;
    private static int TOP_RIGHT = 1;
    private static int BOTTOM_LEFT = 2;
    private static int BOTTOM_RIGHT = 3;

    private Paint bitmapPaint;
    private BitmapShader bitmapShader;
    /**
     * Starts true so the first circle or rounded draw builds the shader.
     */
    private boolean bitmapShaderDirty = true;
    /**
     * Reused on every draw to avoid allocating in draw; the background rect is inset by 1 pixel so
     * the background shape lies just inside the bitmap shape painted over it.
     */
    RectF boundRectF = new RectF();
    RectF backgroundBoundRectF = new RectF();

    public PlaceholderDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        super(drawable, scaleType);
        initBackgroundPaint();
    }

    /**
     * Creates the paint only when absent, so the constructor and setAlpha share one instance.
     */
    private void initBackgroundPaint() {
        if (placeholderBackgroundPaint == null) {
            placeholderBackgroundPaint = new Paint();
            placeholderBackgroundPaint.setColor(placeholderBackgroundColor);
            placeholderBackgroundPaint.setAntiAlias(true);
        }
    }

    /**
     * Only color 0 flags transparency; a nonzero color with zero alpha still gets drawn.
     * Paint.setColor also replaces the paint's alpha, overriding any earlier setAlpha.
     */
    public void setBackgroundColor(int color) {
        this.placeholderBackgroundColor = color;
        isTransparent= placeholderBackgroundColor==0;
        placeholderBackgroundPaint.setColor(placeholderBackgroundColor);
        placeholderBackgroundPaint.setAntiAlias(true);
        invalidateSelf();
    }

    /**
     * In draw, circle mode is checked first and wins over any corner rounding.
     */
    public void setCircle(boolean circle) {
        mCircle = circle;
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        setCornerRadius(radius, radius, radius, radius);
    }

    /**
     * Nonzero radii are collected in a set: (8, 8, 0, 8) gives {8}, so the radius is 8 and only
     * bottom-right stays square; (8, 4, 0, 0) gives {8, 4} and throws; (-2, 0, 0, 0) gives {-2}
     * and fails the sign check. Both checks run before any field changes, so a rejected call
     * leaves the drawable as it was.
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Multiple nonzero corners radii are not yet supported.
        Set<Float> radiusSet = new HashSet<>(4);
        radiusSet.add(topLeft);
        radiusSet.add(topRight);
        radiusSet.add(bottomRight);
        radiusSet.add(bottomLeft);
        radiusSet.remove(0f);
        if (radiusSet.size() > 1) {
            throw new IllegalArgumentException("Multiple nonzero corner radii not yet supported.");
        }

        // All corner radii are zero.
        if (radiusSet.isEmpty()) {
            mCornerRadius = 0;
        } else {
            // All corner radii are equal (and nonzero).
            float radius = (float) radiusSet.iterator().next();

            // Check other radius properties.
            if (Float.isInfinite(radius) || Float.isNaN(radius) || radius < 0) {
                throw new IllegalArgumentException("Invalid radius value: " + radius);
            }
            mCornerRadius = radius;
        }

        mCornersRounded[TOP_LEFT] = topLeft > 0;
        mCornersRounded[TOP_RIGHT] = topRight > 0;
        mCornersRounded[BOTTOM_RIGHT] = bottomRight > 0;
        mCornersRounded[BOTTOM_LEFT] = bottomLeft > 0;
    }

    /**
     * Changes only which corners are rounded; the stored radius is kept.
     */
    public void setCorner(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        mCornersRounded[TOP_LEFT] = topLeft;
        mCornersRounded[TOP_RIGHT] = topRight;
        mCornersRounded[BOTTOM_RIGHT] = bottomRight;
        mCornersRounded[BOTTOM_LEFT] = bottomLeft;
    }

    /**
     * Also applies the alpha to the background paint so the background fades with the content.
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        initBackgroundPaint();
        placeholderBackgroundPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getDrawable() != null) {
            configureBoundsIfUnderlyingChanged();
            //画圆图
            if(mCircle){
                buildPaint();
                boundRectF.set(getBounds());
                backgroundBoundRectF.set(getBounds());
                backgroundBoundRectF.inset(1,1);//inset方法是把rect框中的上下左右都减少1像素
                int count=canvas.save();//注意：仅在保存和恢复调用之间的绘图操作会受到裁剪区域和图层的影响。当恢复canvas时，所作出的操作不是取代、就是合成到图层canvas之上。
                if(!isTransparent) {
                    // Each circle's radius is half its rect's shorter side: 100x60 bounds give a
                    // bitmap radius of 30, and the inset 98x58 background rect gives 29 around the
                    // same center.
                    canvas.drawCircle(backgroundBoundRectF.centerX(),backgroundBoundRectF.centerY(),RoundedUtils.getMinSideLength(backgroundBoundRectF)/2, placeholderBackgroundPaint);
                }
                canvas.drawCircle(boundRectF.centerX(),boundRectF.centerY(),RoundedUtils.getMinSideLength(boundRectF)/2, bitmapPaint);
                canvas.restoreToCount(count);
            }else if (RoundedUtils.needDrawCorners(mCornerRadius,mCornersRounded)) {//画圆角图
                buildPaint();
                boundRectF.set(getBounds());
                backgroundBoundRectF.set(getBounds());
                backgroundBoundRectF.inset(1,1);//inset方法是把rect框中的上下左右都减少1像素
                int count=canvas.save();//注意：仅在保存和恢复调用之间的绘图操作会受到裁剪区域和图层的影响。当恢复canvas时，所作出的操作不是取代、就是合成到图层canvas之上。
                if(!isTransparent) {
                    canvas.drawRoundRect(backgroundBoundRectF, mCornerRadius, mCornerRadius, placeholderBackgroundPaint);
                }
                canvas.drawRoundRect(boundRectF,mCornerRadius,mCornerRadius, bitmapPaint);
                //补齐需要画方角的角
                redrawBitmapForSquareCorners(canvas,boundRectF,bitmapPaint);
                canvas.restoreToCount(count);
            }else if(mDrawMatrix==null){//画正常图
                if(!isTransparent) {
                    canvas.drawRect(getBounds(), placeholderBackgroundPaint);
                }
                getDrawable().draw(canvas);
            }else {
                if(!isTransparent) {
                    canvas.drawRect(getBounds(), placeholderBackgroundPaint);
                }
                // With a draw matrix, the scaled content can extend past the bounds, so it is
                // clipped to them before the matrix is applied.
                int saveCount = canvas.save();
                canvas.clipRect(getBounds());
                canvas.concat(mDrawMatrix);
                getDrawable().draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * 补齐需要画方角的角
     */
    private RectF mSquareCornersRect = new RectF();
    /**
     * Returns early when every corner is rounded, and does nothing when the radius is 0. Each
     * square corner gets a radius-by-radius square over the arc's cut-out: bounds (0,0,200,100)
     * with radius 10 and bottom-right square give (190,90,200,100). These squares use the full
     * bounds, not the inset background rect.
     */
    private void redrawBitmapForSquareCorners(Canvas canvas,RectF mDrawableRect,Paint mBitmapPaint) {
        if (RoundedUtils.all(mCornersRounded)) {
            return;
        }

        if (mCornerRadius != 0) {
            float left = mDrawableRect.left;
            float top = mDrawableRect.top;
            float right = left + mDrawableRect.width();
            float bottom = top + mDrawableRect.height();
            float radius = mCornerRadius;

            if (!mCornersRounded[TOP_LEFT]) {
                mSquareCornersRect.set(left, top, left + radius, top + radius);
                if(!isTransparent) {
                    canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
                }
                canvas.drawRect(mSquareCornersRect, mBitmapPaint);
            }
            if (!mCornersRounded[TOP_RIGHT]) {
                mSquareCornersRect.set(right - radius, top, right, top + radius);
                if(!isTransparent) {
                    canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
                }
                canvas.drawRect(mSquareCornersRect, mBitmapPaint);
            }
            if (!mCornersRounded[BOTTOM_RIGHT]) {
                mSquareCornersRect.set(right - radius, bottom - radius, right, bottom);
                if(!isTransparent) {
                    canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
                }
                canvas.drawRect(mSquareCornersRect, mBitmapPaint);
            }
            if (!mCornersRounded[BOTTOM_LEFT]) {
                mSquareCornersRect.set(left, bottom - radius, left + radius, bottom);
                if(!isTransparent) {
                    canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
                }
                canvas.drawRect(mSquareCornersRect, mBitmapPaint);
            }
        }
    }

    @Override
    public Drawable setCurrent(Drawable newDelegate) {
        // Marks the shader dirty only for a different delegate; the |= keeps a flag that is
        // already pending.
        bitmapShaderDirty |= newDelegate != getCurrent();
        return super.setCurrent(newDelegate);
    }

    /**
     * The shader samples a bitmap snapshot of the delegate, and CLAMP repeats its edge pixels
     * where the shape extends beyond it. The local matrix is applied on every call because
     * mDrawMatrix can change without a new delegate.
     */
    private void buildPaint() {
        if(bitmapPaint==null){
            bitmapPaint=new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setDither(true);
        }
        if(bitmapShaderDirty){
            Bitmap bitmap= RoundedUtils.drawableToBitmap(getDrawable());
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(bitmapShader);
            bitmapShaderDirty = false;
        }
        if(mDrawMatrix!=null){
            bitmapShader.setLocalMatrix(mDrawMatrix);
        }
    }
}
