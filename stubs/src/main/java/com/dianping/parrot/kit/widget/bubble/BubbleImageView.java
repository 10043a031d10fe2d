// Stand-in for the chat kit's bubble widgets: the image of an image message.
package com.dianping.parrot.kit.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Image of an image message, sized to the image's shape before it loads: the longer side is
 * MAX_DP, the shorter keeps the ratio but is at least MIN_DP.
 */
public class BubbleImageView extends ImageView {

    private static final int MAX_DP = 150;
    private static final int MIN_DP = 60;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Unknown sizes (0) give a square of MAX_DP.
     */
    public void setSize(float width, float height) {
        float density = getResources().getDisplayMetrics().density;
        float max = MAX_DP * density;
        float min = MIN_DP * density;
        int w;
        int h;
        if (width <= 0 || height <= 0) {
            w = (int) max;
            h = (int) max;
        } else if (width >= height) {
            w = (int) max;
            h = (int) Math.max(min, max * height / width);
        } else {
            h = (int) max;
            w = (int) Math.max(min, max * width / height);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        setLayoutParams(params);
    }
}
