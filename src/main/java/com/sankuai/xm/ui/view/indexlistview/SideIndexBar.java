/*
 * Splits its height into one equal cell per letter and maps a touch's Y to a cell index. The
 * shared index mChoose makes onDraw bold the touched letter and lets onTouchEvent report each new
 * letter only once. The overlay text view and the listener are optional and are skipped while
 * null. Lifting or cancelling the touch clears the choice and hides the overlay.
 */
package com.sankuai.xm.ui.view.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside an index list: draws the letters top to bottom, and while touched shows
 * the letter under the finger in the overlay text view and reports it to the listener.
 */
public class SideIndexBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextView;
    /**
     * Index into LETTERS of the letter under the finger, or -1 while untouched.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float cell = (float) height / LETTERS.length;
        // With height 540 each cell is 20, so the size is 16 unless 60% of the width is smaller.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits 80% of the way down each cell: letter 2, "B", with cell 20 is
            // drawn at y 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y 110 on a 540-high bar gives 110/540*27 = 5.5, truncated to 5, "E"; a Y at or past the
        // bottom gives 27 or more, which the range check below skips.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextView != null) {
                mTextView.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        }
        // Moving within one letter reports it once; positions off the bar are ignored.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mTextView != null) {
                mTextView.setText(LETTERS[index]);
                mTextView.setVisibility(View.VISIBLE);
            }
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture's move and up events coming to this
        // view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
