// Stand-in for the Shield component tint helper: tints an image view's drawable.
package com.dianping.shield.component.utils;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class TintColorUtil {

    public static void setTintColor(ImageView imageView, int color) {
        if (imageView != null && imageView.getDrawable() != null) {
            imageView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
