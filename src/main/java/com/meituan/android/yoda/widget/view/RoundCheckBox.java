/*
 * A round check box view: while unchecked it scales a bitmap decoded at construction into the
 * padded bounds, and while checked it fills a circle with a paint color and draws a second bitmap
 * over it. The checked paint and bitmap are created on the first checked draw, unless
 * setCheckedColor has already built the paint. setChecked changes the state, posts the listener
 * callback and invalidates, and onLayout keeps the drawing rectangle in step with the view's size
 * and padding. Measurement always gives a square, so the circle fits.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Utils;

/**
 * 自己实现一个圆形的CheckBox
 */
public class RoundCheckBox extends View {

    /**
     * Decoded once in init; stays null if decoding threw, and onDraw then draws nothing for the
     * unchecked state.
     */
    private Bitmap mNoCheckedBitmap = null;
    private Bitmap mCheckedBitmap = null;
    private Paint mCheckedPaint = null;
    /**
     * Content area inside the padding, refreshed in onLayout; both bitmaps are scaled to fill it.
     */
    private RectF mDrawRectF = new RectF();

    private IEventParamCallback<Boolean> mOnCheckedChangeListener = null;

    private boolean isChecked = false;

    public RoundCheckBox(Context context) {
        super(context);
        init();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Any decoding exception is swallowed so that constructing the view never fails because of
        // the image.
        try {
            //加载未选中状态的图片
            mNoCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_roundcheckbox_bg_normal);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) Utils.dp2px(20);
        int desiredHeight = (int) Utils.dp2px(20);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // Only an exact size is taken from the spec; otherwise the default size is used
        if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = desiredWidth;
        }

        if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = desiredHeight;
        }

        // The smaller side wins and is used for both dimensions. For example, an exact width of
        // 100px with an AT_MOST height at density 2 gives a height of 40px, so the view measures
        // 40x40.
        height = Math.min(height, width);
        setMeasuredDimension(height, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mDrawRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    public RoundCheckBox setChecked(boolean checked) {
        // Setting the current state again does nothing: there is no callback and no redraw.
        if (isChecked != checked) {
            isChecked = checked;
            if (mOnCheckedChangeListener != null) {
                // The callback runs later from the message queue and reads isChecked then, so two
                // quick changes both report the final state.
                post(() -> mOnCheckedChangeListener.onEvent(isChecked));
            }
            invalidate();
        }
        return this;
    }

    public RoundCheckBox setCheckedColor(@ColorInt int paintColor) {
        // This replaces the paint, so ensureCheckedResources keeps this color rather than its
        // default.
        initCheckedPaint(paintColor);
        invalidate();
        return this;
    }

    public RoundCheckBox setOnCheckedChangeListener(IEventParamCallback<Boolean> listener) {
        mOnCheckedChangeListener = listener;
        return this;
    }

    private void ensureCheckedResources() {
        if (mCheckedPaint == null) {
            initCheckedPaint(Color.parseColor("#06c1ae"));
        }

        // If decodeResource returns null, drawing of the overlay is skipped and decoding is
        // retried on the next checked draw.
        if (mCheckedBitmap == null) {
            mCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_drawable_roundcheckbox_bg_checked);
        }
    }

    private void initCheckedPaint(@ColorInt int paintColor) {
        mCheckedPaint = new Paint();
        mCheckedPaint.setColor(paintColor);
        mCheckedPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isChecked) {
            if (mNoCheckedBitmap != null) {
                canvas.drawBitmap(mNoCheckedBitmap, null, mDrawRectF, null);
            }
        } else {
            ensureCheckedResources();
            // From API 21 the circle fills the whole view and ignores padding, while older
            // versions fill only the padded rectangle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawArc(0, 0, getWidth(), getHeight(), 0, 360f, true, mCheckedPaint);
            } else {
                canvas.drawArc(mDrawRectF, 0, 360f, true, mCheckedPaint);
            }
            if (mCheckedBitmap != null) {
                canvas.drawBitmap(mCheckedBitmap, null, mDrawRectF, null);
            }
        }
    }
}
