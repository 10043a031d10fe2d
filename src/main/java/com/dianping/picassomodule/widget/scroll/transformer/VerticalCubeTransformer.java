/*
 * Adds a cube tilt on top of the parent's vertical shift: pages above the current one hinge on
 * their bottom edge, the others on their top edge.
 */
package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

public class VerticalCubeTransformer extends VerticalPagerTransformer {

    @Override
    protected void onTransform(View view, float position) {
        super.onTransform(view, position);


        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(position < 0f ? view.getHeight() : 0f);
        // Example: position 0.5 tilts -37.5 degrees; the current page at position 0 stays flat.
        view.setRotationX(-75f * position);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
