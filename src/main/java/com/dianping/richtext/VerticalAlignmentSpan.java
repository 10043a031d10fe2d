/*
 * Moves the baseline of the text it covers upward by an amount built from a given height and the
 * font ascent, and applies the same shift when measuring and when drawing so that layout and
 * rendering agree.
 */
package com.dianping.richtext;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class VerticalAlignmentSpan extends MetricAffectingSpan{
	int maxHeight = 0;
	int verticalAligment = 0;
	public VerticalAlignmentSpan(){
	}
	public VerticalAlignmentSpan(int maxHeight,int verticalAligment){
		this.maxHeight = maxHeight;
		this.verticalAligment = verticalAligment;
	}
	@Override
	public void updateDrawState(TextPaint paint) {
		float delta = 0f;
		if(verticalAligment == 1){
			// Ascent is negative, so maxHeight 40 with ascent -30 gives delta 5 here and 10 in
			// mode 2; any other mode leaves delta 0.
			delta = (maxHeight+paint.getFontMetrics().ascent)/2;
		}else if(verticalAligment == 2){
			delta = maxHeight+paint.getFontMetrics().ascent;
		}
		paint.baselineShift -= delta;
	}
	@Override
	public void updateMeasureState(TextPaint paint) {
		float delta = 0f;
		if(verticalAligment == 1){
			delta = (maxHeight+paint.getFontMetrics().ascent)/2;
		}else if(verticalAligment == 2){
			delta = maxHeight+paint.getFontMetrics().ascent;
		}
		paint.baselineShift -= delta;
	}
}
