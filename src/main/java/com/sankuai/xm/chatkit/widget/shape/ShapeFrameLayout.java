/*
 * FrameLayout whose children are drawn inside a PathShapeHelper shape, with the shape's border
 * stroked on top. The shape is rebuilt only when layout reports a change, so a shape set later
 * gets its outline after the next changed layout.
 */
package com.sankuai.xm.chatkit.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShapeFrameLayout extends FrameLayout implements ShapeLayout {
	private final PathShapeHelper helper = new PathShapeHelper();

	public ShapeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShapeFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShapeFrameLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Unchanged layouts keep the previous path; the helper receives right-left and bottom-top
		// as the size.
		if (changed) {
			helper.onLayoutChange(left, top, right, bottom);
		}
	}

	@Override
	public AbsShape getShape() {
		return helper.getShape();
	}

	@Override
	public void setShape(AbsShape shape) {
		helper.setShape(shape);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		helper.onPreDispatchDraw(canvas);
		super.dispatchDraw(canvas);
		helper.onPostDispatchDraw(canvas);
	}
}
