package com.meituan.epassport.utils;

import android.content.res.ColorStateList;

/**
 * Colour selectors built in code, from theme colours.
 */
public class SelectorUtil {

    /**
     * Step circle text: activated (step done), selected (current step), otherwise normal.
     */
    public static ColorStateList newPwCircleTextSelector(int normal, int selected, int activated) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        return new ColorStateList(states, new int[]{activated, selected, normal});
    }
}
