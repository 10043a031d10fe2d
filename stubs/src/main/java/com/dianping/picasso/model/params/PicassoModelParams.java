// Stand-in for the Picasso view renderer's layout params: a model's frame and colours in pixels.
package com.dianping.picasso.model.params;

import android.graphics.Color;

import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

public class PicassoModelParams<T extends PicassoModel> {

    public int x;
    public int y;
    public int width;
    public int height;
    public int backgroundColor;
    public int borderColor;
    public int borderWidth;
    public int cornerRadius;

    public void switchModel(T model) {
        if (ParsingJSHelper.sContext != null) {
            x = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.x);
            y = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.y);
            width = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.width);
            height = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.height);
            borderWidth = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.borderWidth);
            cornerRadius = PicassoUtils.dip2px(ParsingJSHelper.sContext, model.cornerRadius);
        }
        backgroundColor = parseColor(model.backgroundColor, Color.TRANSPARENT);
        borderColor = parseColor(model.borderColor, Color.TRANSPARENT);
    }

    private static int parseColor(String color, int defaultColor) {
        if (!PicassoUtils.isValidColor(color)) {
            return defaultColor;
        }
        return Color.parseColor(color);
    }
}
