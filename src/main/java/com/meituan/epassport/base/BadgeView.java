/*
 * A text view used as a numeric badge. The count sets both its text and its visibility, and the
 * size setter fixes the text size in dp.
 */
package com.meituan.epassport.base;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The count badge of a tab indicator; hidden while the count is 0.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Text size of the badge, in dp.
     */
    public void setTodoBadgeSize(float size) {
        // The dp unit makes the text scale with screen density, whereas plain setTextSize(float)
        // would use scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setBadgeCount(int count) {
        // A count of zero or below clears the text and uses GONE, so the badge takes no layout
        // space.
        if (count <= 0) {
            setText(null);
            setVisibility(View.GONE);
        } else {
            // Counts above 99 are capped in the text: 100 shows as 99+, and 42 shows as 42.
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }
}
