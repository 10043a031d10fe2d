/*
 * Shows a rating as one line of five glyphs in orange 14sp text; setPower clamps the value, keeps
 * it for getPower and rebuilds the text.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A shop's star rating. The power is on a 0-50 scale, ten a star: 35 shows three and a half stars.
 */
public class ShopPower extends TextView {

    private int power;

    public ShopPower(Context context) {
        this(context, null);
    }

    public ShopPower(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0xFFFF8800);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setSingleLine(true);
        setPower(0);
    }

    public void setPower(int power) {
        // Out-of-range values are clamped: -3 keeps 0 and 60 keeps 50, so there are at most five
        // full glyphs.
        this.power = Math.max(0, Math.min(50, power));
        StringBuilder sb = new StringBuilder();
        int full = this.power / 10;
        // A remainder of 5 to 9 gives a half glyph and 0 to 4 rounds down: 35 gives three full, a
        // half at index 3 and one empty; 34 gives three full and two empty.
        boolean half = this.power % 10 >= 5;
        for (int i = 0; i < 5; i++) {
            if (i < full) {
                sb.append('\u2605');
            } else if (i == full && half) {
                sb.append('\u272D');
            } else {
                sb.append('\u2606');
            }
        }
        setText(sb);
    }

    public int getPower() {
        return power;
    }
}
