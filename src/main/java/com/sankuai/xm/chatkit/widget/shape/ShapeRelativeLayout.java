/*
 * RelativeLayout with the same clipping as ShapeFrameLayout: children draw inside the helper's
 * shape, and the border is stroked after them. setShape does not rebuild the path, so a new shape
 * takes its outline from the next layout pass where changed is true.
 */
package com.sankuai.xm.chatkit.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ShapeRelativeLayout extends RelativeLayout implements ShapeLayout {
	private final PathShapeHelper helper = new PathShapeHelper();

	public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShapeRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShapeRelativeLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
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
		// The helper's fill and layer come first, then the children are drawn into the layer, then
		// the restore and the border.
		helper.onPreDispatchDraw(canvas);
		super.dispatchDraw(canvas);
		helper.onPostDispatchDraw(canvas);
	}
}
