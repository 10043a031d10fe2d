/*
 * Draws section labels evenly down its height and turns touches into list positions. Labels come
 * from the section indexer, or A to Z when there is none; any event other than up or cancel maps
 * the touch height to a section, asks the indexer for its first row, scrolls the list there and
 * calls onSelected. Up or cancel clears the pressed state and calls onUnselected.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar beside a list: touching a letter scrolls the list to the first row of that
 * section and reports the row; lifting the finger reports onUnselected.
 */
public class AlphabetBar extends View {

    private static final String[] DEFAULT_SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private ListView listView;
    private SectionIndexer sectionIndexer;
    private OnSelectedListener onSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphabetBar(Context context) {
        this(context, null);
    }

    public AlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSectionIndexter(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /**
     * Falls back to the 26 letters for a null indexer, a null array or an empty one, so drawing
     * and hit-testing never divide by zero sections.
     */
    private Object[] sections() {
        Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
        return sections == null || sections.length == 0 ? DEFAULT_SECTIONS : sections;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            if (onSelectedListener != null) {
                onSelectedListener.onUnselected();
            }
            return true;
        }
        setPressed(true);
        Object[] sections = sections();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return true;
        }
        // Example: usable height 260 and 26 sections, a touch 135 below the top padding gives
        // 135*26/260 = 13.5, cut to 13; touches above or below the bar are clamped to 0 or 25.
        int section = (int) ((event.getY() - getPaddingTop()) * sections.length / height);
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (sectionIndexer != null) {
            int position = sectionIndexer.getPositionForSection(section);
            // A negative position means the section has no row, so neither list nor listener hears
            // of it; without an indexer the labels show but no touch selects.
            if (position >= 0) {
                if (listView != null) {
                    listView.setSelection(position);
                }
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(position);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float step = (float) height / sections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            // Each label slot is height/n tall, and the baseline is moved by half of ascent plus
            // descent so glyphs sit centred in it; step 10 centres row 3 at 35.
            float y = getPaddingTop() + step * i + step / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    public interface OnSelectedListener {
        void onSelected(int pos);

        void onUnselected();
    }
}
