/*
 * A progress bar that also paints small square markers at given progress values. Markers are kept
 * in a list that addKeyPoint fills and clearPoints empties. Each onDraw paints them over the
 * standard bar and then paints the thumb again so it stays on top. The type is fixed at 301, and
 * dragging is enabled whatever type the layout gave.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;

import java.util.ArrayList;

/**
 * 支持绘制关键点的进度条
 */
public class KeyPointSeekBar extends PanelSeekBar {

    private Paint pointPaint = new Paint();

    private ArrayList<Integer> points = new ArrayList<>();

    public KeyPointSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPointSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These run after the parent constructor, so they override the type read from XML and the
        // seekable flag derived from it, including for the display-only type 310.
        attributes.itemType = 301;
        seekable = true;
        pointPaint.setColor(getContext().getResources().getColor(R.color.videoplayer_seekbar_keypoint));
        pointPaint.setAntiAlias(true);
    }

    /**
     * 清空关键点
     */
    public void clearPoints() {
        points.clear();
    }

    /**
     * 添加关键点
     * 超出进度条范围的点会被忽略
     */
    public void addKeyPoint(int point) {
        // Points use the same units as progress; duplicates are kept and each one is drawn.
        if (point >= 0 && point <= getMax()) {
            points.add(point);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawKeyPoints(canvas);
        // 这里需要在onDraw结尾补充thumb的渲染，使thumb绘制在关键点之上
        drawThumb(canvas);
    }

    private void drawKeyPoints(Canvas canvas) {
        int saveCount = canvas.save();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingBottom() - getPaddingTop();

        // 这里采用最小高度做关键点的边长
        int lineHeight = getMinimumHeight();
        Rect rect = new Rect();
        for (Integer point : points) {
            // Maps progress to pixels inside the padding; for example, with max 1000, a content
            // width of 500 and point 250, the marker centre sits 125 pixels right of the left
            // padding.
            int toDrawX = point * width / getMax() + getPaddingLeft();
            // Each marker is a square of side lineHeight centred on the track; integer halving
            // makes an odd side one pixel narrower, so 5 gives a width of 4.
            rect.left = toDrawX - lineHeight / 2;
            rect.right =  lineHeight / 2 + toDrawX;
            rect.top = (height - lineHeight) / 2 + getPaddingTop();
            rect.bottom = (height + lineHeight) / 2 + getPaddingTop();
            canvas.drawRect(rect, pointPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawThumb(Canvas canvas) {
        Drawable mThumb = getThumb();
        if (mThumb != null) {
            int saveCount = canvas.save();
            // Applies the same translation the standard seek bar uses before drawing its thumb,
            // since the thumb's bounds are relative to the padded track origin.
            canvas.translate(getPaddingLeft() - getThumbOffset(),
                    getPaddingTop());
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getType() {
        return 301;
    }
}
