/*
 * Follows pressed views down from the root and returns the deepest one, or the root itself when
 * nothing below it is pressed. hasPressedChild searches a whole subtree, so a press nested deep
 * inside a group is still followed.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the view that took a touch: the deepest pressed view under the root.
 */
class ConsumerFinder {

    static View findTargetView(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are tried from last to first, so among overlapping siblings the one drawn
            // on top wins; only visible children are followed here.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && (child.isPressed() || hasPressedChild(child))) {
                    return findTargetView(child);
                }
            }
        }
        return root;
    }

    private static boolean hasPressedChild(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isPressed() || hasPressedChild(child)) {
                return true;
            }
        }
        return false;
    }
}
