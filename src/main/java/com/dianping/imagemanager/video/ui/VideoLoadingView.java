/*
 * A view that draws one centered status icon over video content, chosen by a playback state: a
 * retry icon, a waiting icon when there is no thumbnail, a play icon while waiting to download or
 * play, or a white pie arc that grows with load progress. setState, hasThumb and setProgress
 * update fields and request a redraw. onDraw picks drawables from currentState and hands each to
 * drawOverlay, which sizes and places it through refreshOverlayConfig and caches the resulting
 * rect and scale matrix. The three bitmap icons are static, so they are loaded once by the first
 * instance and shared by all later ones.
 */
package com.dianping.imagemanager.video.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.imagemanager.R;
import com.dianping.util.Log;

public class VideoLoadingView extends View {

    public static final int OVERLAY_GRAVITY_CENTER = 0;
    public static final int OVERLAY_GRAVITY_LEFTTOP = 1;
    public static final int OVERLAY_GRAVITY_LEFTBOTTOM = 2;
    public static final int OVERLAY_GRAVITY_RIGHTTOP = 3;
    public static final int OVERLAY_GRAVITY_RIGHTBOTTOM = 4;
    private static final String TAG = "VideoOverlayView";
    public static final int STATE_IDLE = -1;
    public static final int STATE_LOADING = 1;
    public static final int STATE_WAIT_FOR_DOWNLOAD = 0;
    public static final int STATE_WAIT_FOR_PLAY = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_RETRY = 4;
    /**
     * Shared by every instance and loaded only while still null, so they come from the resources
     * of the first view's context.
     */
    private static Drawable drawablePlay, drawableRetry, drawableWaiting;
    /**
     * Pie arc starting at 270 degrees (the top) whose sweep is currentAngle; each instance has its
     * own.
     */
    private ShapeDrawable drawableProgressArc;
    private boolean hasThumb;
    private Drawable lastDrawable;
    /**
     * Maps the drawable's intrinsic bounds onto its display size; null means the drawable is drawn
     * at its own bounds without scaling.
     */
    private Matrix overlayMatrix;
    /**
     * Placement relative to the padded content area; null forces refreshOverlayConfig to run on
     * the next draw.
     */
    private Rect overlayRect;
    /**
     * Sweep in degrees, 0 to 360; each new progress animation starts from here, so the arc
     * continues from what is currently shown.
     */
    private float currentAngle = 0;
    private int watermarkResId = -1;

    private int currentState = STATE_IDLE;
    /** @see android.graphics.Matrix#setRectToRect(RectF, RectF, android.graphics.Matrix.ScaleToFit) */
    private final RectF mTempSrc = new RectF();
    /**
     * Scratch rects reused by refreshOverlayConfig so that recomputing the matrix allocates
     * nothing.
     */
    private final RectF mTempDst = new RectF();

    private ValueAnimator progressAnimator;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (drawablePlay == null) {
            drawablePlay = getContext().getResources().getDrawable(R.drawable.videoplayer_play_center);
        }
        if (drawableRetry == null) {
            drawableRetry = getContext().getResources().getDrawable(R.drawable.video_retry);
        }
        if (drawableWaiting == null) {
            drawableWaiting = getContext().getResources().getDrawable(R.drawable.video_waiting);
        }

        drawableProgressArc = new ShapeDrawable();
        drawableProgressArc.getPaint().setColor(0xffffffff);
        drawableProgressArc.setShape(new ArcShape(270, 0));
        drawableProgressArc.setIntrinsicWidth(drawablePlay.getIntrinsicWidth());
        // Height also uses the play icon's width, so the arc is a square whose side equals the
        // play icon's width.
        drawableProgressArc.setIntrinsicHeight(drawablePlay.getIntrinsicWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes the cached placement stale.
        overlayRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // RETRY draws nothing else.
        if (currentState == STATE_RETRY) {
            // Icons are limited to 50% of their fitted size here and 30% for the play icon and arc
            // below.
            drawOverlay(canvas, drawableRetry, 50);
        } else {

            // The waiting icon is drawn first, so the play icon or arc appears on top of it; a
            // thumbnail or playback suppresses it. Any other state value, IDLE included, shows at
            // most this icon.
            if (currentState != STATE_PLAYING && !hasThumb) {
                drawOverlay(canvas, drawableWaiting, 50);
            }

            if (currentState == STATE_WAIT_FOR_DOWNLOAD || currentState == STATE_WAIT_FOR_PLAY) {
                drawOverlay(canvas, drawablePlay, 30);
            } else if (currentState == STATE_LOADING) {
                drawOverlay(canvas, drawableProgressArc, 30);
            }
        }
    }

    private void drawOverlay(Canvas canvas, Drawable drawable, int sizeRevisePercent) {

        // Restoring to this count undoes the clip, translate and matrix concat below, so later
        // draws are unaffected.
        final int saveCount = canvas.getSaveCount();
        canvas.save();
        // The cached rect is reused only while the same drawable is drawn in consecutive calls.
        // When both the waiting icon and the play icon or arc are drawn in one pass, it is
        // recomputed on every call. A resize clears it, so the next call recomputes it.
        boolean changeDrawable = !(lastDrawable != null && drawable == lastDrawable);

        if (overlayRect == null || changeDrawable) {
            overlayRect = refreshOverlayConfig(drawable, OVERLAY_GRAVITY_CENTER, sizeRevisePercent);
        }
        // Rect coordinates exclude padding, so the padding offsets are added back here.
        canvas.clipRect(getPaddingLeft() + overlayRect.left,
                getPaddingTop() + overlayRect.top,
                getPaddingLeft() + overlayRect.right,
                getPaddingTop() + overlayRect.bottom);

        canvas.translate(getPaddingLeft() + overlayRect.left, getPaddingTop() + overlayRect.top);

        if (overlayMatrix != null) {
            canvas.concat(overlayMatrix);
        }
        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);

        // Remembered for the cache check at the next call.
        lastDrawable = drawable;
    }

    public void setProgress(int progress) {
        // Example: 25 gives a target of 90 degrees, and anything above 100 becomes a full
        // 360-degree circle.
        if (progress > 100) {
            progress = 100;
        }
        float targetAngle = 360f * progress / 100;
        // Cancelling first leaves a single animator writing currentAngle; the new one starts from
        // the partly animated value.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(currentAngle, targetAngle);
        progressAnimator.setDuration(200);
        progressAnimator.setTarget(this);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (Float) animation.getAnimatedValue();
                // A new ArcShape is set on each frame because the sweep is fixed when the shape is
                // built.
                drawableProgressArc.setShape(new ArcShape(270, currentAngle));
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * Returns the drawable's placement within the padded content area; as side effects it sets the
     * drawable's bounds and replaces or clears overlayMatrix.
     */
    protected Rect refreshOverlayConfig(Drawable overlayDrawable, int gravity, int reviseSizePercent) {
        float displayW, displayH;
        int displayX, displayY;

        int overlayW = overlayDrawable.getIntrinsicWidth();
        int overlayH = overlayDrawable.getIntrinsicHeight();

        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();

        boolean hasInstrisic = overlayW > 0 && overlayH > 0;

        // Example: content 400x300, icon 100x100, percent 30 gives width min(100, 300) * 0.3 = 30
        // and height min(100, 400) * 0.3 = 30.
        if (hasInstrisic) {
            // never larger than the intrinsic size, kept within the view at the drawable's aspect ratio
            displayW = Math.min(Math.min(viewW, overlayW), (float) overlayW * viewH / overlayH)
                    * reviseSizePercent / 100f;
            displayH = Math.min(Math.min(viewH, overlayH), (float) overlayH * viewW / overlayW)
                    * reviseSizePercent / 100f;
            overlayDrawable.setBounds(0, 0, overlayW, overlayH);
        } else {
            displayW = viewW * reviseSizePercent / 100f;
            displayH = viewH * reviseSizePercent / 100f;
            overlayDrawable.setBounds(0, 0, (int) displayW, (int) displayH);
        }

        // A negative intrinsic dimension never requests scaling on its axis; the 30x30 example
        // differs from 100x100, so it scales.
        boolean needScale =
                (overlayW < 0 ? false : displayW != overlayW) || (overlayH < 0 ? false : displayH != overlayH);
        if (needScale) {
            mTempSrc.set(0, 0, overlayW, overlayH);
            mTempDst.set(0, 0, displayW, displayH);
            if (overlayMatrix == null) {
                overlayMatrix = new Matrix();
            }
            overlayMatrix.reset();
            // CENTER keeps the aspect ratio and centers the source within the destination; in the
            // example this is a uniform 0.3 scale.
            overlayMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);
        } else {
            overlayMatrix = null;
        }

        Rect result = new Rect();
        // drawOverlay only passes CENTER; the other cases anchor to a corner, and any unknown
        // value returns an empty rect.
        switch (gravity) {
            case OVERLAY_GRAVITY_CENTER:
                // Example: left = (400 - 30) / 2 = 185, top = 135, right = 215, bottom = 165, with
                // fractions truncated toward zero.
                displayX = (int) ((viewW - displayW) / 2f);
                displayY = (int) ((viewH - displayH) / 2f);
                result.left = displayX;
                result.top = displayY;
                result.right = (int) ((viewW + displayW) / 2f);
                result.bottom = (int) ((viewH + displayH) / 2f);
                break;
            case OVERLAY_GRAVITY_LEFTTOP:
                result.left = 0;
                result.top = 0;
                result.right = (int) displayW;
                result.bottom = (int) displayH;
                break;
            case OVERLAY_GRAVITY_LEFTBOTTOM:
                result.left = 0;
                result.top = (int) (viewH - displayH);
                result.right = (int) displayW;
                result.bottom = viewH;
                break;
            case OVERLAY_GRAVITY_RIGHTTOP:
                result.left = (int) (viewW - displayW);
                result.top = 0;
                result.right = viewW;
                result.bottom = (int) (displayH);
                break;
            case OVERLAY_GRAVITY_RIGHTBOTTOM:
                result.left = (int) (viewW - displayW);
                result.top = (int) (viewH - displayH);
                result.right = viewW;
                result.bottom = viewH;
                break;
        }
        return result;
    }

    public void setWatermark(int resId) {
        watermarkResId = resId;
        invalidate();
    }

    public void hasThumb(boolean flag) {
        // True hides the waiting icon in every state.
        hasThumb = flag;
        invalidate();
    }

    public void setState(int state) {
        Log.d(TAG, TAG + hashCode() + " state change: " + currentState + " -> " + state);
        currentState = state;
        // Waiting to download or going idle resets the arc to empty so the next load starts from
        // zero; other states keep the current sweep and any running animation.
        if (currentState == STATE_WAIT_FOR_DOWNLOAD || currentState == STATE_IDLE) {
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            currentAngle = 0;
            drawableProgressArc.setShape(new ArcShape(270, 0));
        }
        invalidate();
    }
}
