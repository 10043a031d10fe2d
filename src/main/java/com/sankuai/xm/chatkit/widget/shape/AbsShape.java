package com.sankuai.xm.chatkit.widget.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 描述shape的类
 */
public abstract class AbsShape {

    /**
     * 绘制shape内部颜色
     *
     * @param canvas
     */
    public abstract void drawShape(final Canvas canvas);

    /**
     * 绘制边框内容
     *
     * @param canvas
     */
    public abstract void drawBorder(final Canvas canvas);

    /**
     * 根据边界重新计算形状
     *
     * @param bounds
     */
    public abstract void updateShape(final RectF bounds);
}
