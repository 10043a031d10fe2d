/*
 * Resolves the model's two dot color strings into color ints after the base params are switched.
 * It falls back to gray for normal dots and white for the selected dot when a string cannot be
 * parsed.
 */
package com.dianping.picassocommonmodules.model;

import android.graphics.Color;

import com.dianping.picasso.model.params.PicassoModelParams;

public class ScrollPageViewParams extends PicassoModelParams<ScrollPageViewModel> {
    private static int DEFAULT_NORMAL = Color.GRAY;
    private static int DEFAULT_SELECT = Color.WHITE;

    public int dotColorNormalColor;

    public int dotColorSelectedColor;

    @Override
    public void switchModel(ScrollPageViewModel model) {
        super.switchModel(model);

        // A hidden model skips color parsing and leaves both color fields unassigned.
        if (!model.hidden) {
            // dotColorNormal 和 dotColorSelected 解析失败时, 默认值分别为 Color.GRAY 和 Color.WHITE.
            dotColorNormalColor = DEFAULT_NORMAL;
            // The default is assigned before the try, so any exception from parseColor leaves the
            // default in place. The exception is only printed.
            try {
                dotColorNormalColor = Color.parseColor(model.dotColorNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dotColorSelectedColor = DEFAULT_SELECT;
            try {
                dotColorSelectedColor = Color.parseColor(model.dotColorSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
