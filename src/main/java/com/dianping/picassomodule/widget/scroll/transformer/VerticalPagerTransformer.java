/*
 * Moves each page vertically by its own height times its position, so position -1 sits one full
 * page above.
 */
package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

public class VerticalPagerTransformer extends BaseTransformer {


    @Override
    protected void onTransform(View view, float position) {
        float yPosition = position * view.getHeight();
        view.setTranslationY(yPosition);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
