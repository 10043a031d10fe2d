package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.BellEmotionKit;

/**
 * Sizes an image view from an image's width and height so its aspect ratio is kept. One overload
 * fits the longer side to at most 150 dp; the other scales to a fixed height.
 */
public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 用原始宽高设置缩略图大小
     */
    public void setSize(float w, float h) {
        // Non-positive sizes leave the layout params unchanged.
        if (w <= 0 || h <= 0) {
            return;
        }

        // The longer side is capped at 150 dp; e.g. w 100, h 50 with the cap above 100 px gives
        // width 100 and height 50.
        int maxSize = (int) Math.max(w, h);
        maxSize = Math.min(maxSize, BellEmotionKit.dip2px(150f));

        float drawableH, drawableW;

        if (h > w) {
            drawableH = maxSize;
            drawableW = maxSize * w / h;
        } else {
            drawableW = maxSize;
            drawableH = maxSize * h / w;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = (int) drawableH;
        lp.width = (int) drawableW;
        setLayoutParams(lp);
    }

    public void setSize(int w, int h,int maxH) {
        if (w <= 0 || h <= 0) {
            // Missing sizes fall back to a square of maxH.
            w = h = maxH;
        }

        // Integer math, multiplying first: w 300, h 200, maxH 100 gives width 150 and height 100.
        w = w * maxH / h;
        h = maxH;

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        lp.width = w;
        setLayoutParams(lp);
    }
}
