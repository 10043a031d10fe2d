/*
 * Removes every child of a view group. Nothing happens for a null group or one that is already
 * empty.
 */
package com.sankuai.xm.chatkit.util;

import android.view.ViewGroup;

/**
 * 视图工具
 */
public class ViewUtils {

    /**
     * 有子视图时全部移除
     */
    public static void removeChildrenIfHave(ViewGroup group) {
        if (group != null && group.getChildCount() > 0) {
            group.removeAllViews();
        }
    }
}
