package com.sankuai.xm.chatkit.widget.shape;

/**
 * A layout whose content is clipped to, and bordered by, a shape.
 */
public interface ShapeLayout {
    AbsShape getShape();

    void setShape(AbsShape shape);
}
