/*
 * Builds one button per text in rows of four, each inside its own frame, and reports a tap with
 * that frame and its index. setList replaces the texts, frames and rows on every call.
 * getViewByPosition returns the frame kept for an index, so callers can find the button inside it
 * by its id.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.andriod_wedmer_home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags to pick from, four a row, each a button (R.id.category_text) in its item view; a tap
 * tells the item view and its position.
 */
public class MutliTextView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int COLUMNS = 4;

    public List<String> textList = new ArrayList<String>();
    private final List<View> itemViews = new ArrayList<View>();
    private OnItemClickListener listener;

    public MutliTextView(Context context) {
        this(context, null);
    }

    public MutliTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<String> texts) {
        // The elements are copied into a new list, so later changes to the caller's list leave the
        // rows alone; null gives an empty grid. Reassigning the public textList does not rebuild
        // the rows.
        textList = texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
        // Cleared together with the rows so an index into itemViews matches the same index in
        // textList.
        itemViews.clear();
        removeAllViews();
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < textList.size(); i++) {
            // Rows start at 0, 4, 8 and so on; 9 texts make rows of 4, 4 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = i == 0 ? 0 : gap;
                addView(row, rowLp);
            }
            final int position = i;
            final FrameLayout item = new FrameLayout(getContext());
            Button button = new Button(getContext());
            // Every button gets the same id, so a lookup by it finds the right button only within
            // one frame.
            button.setId(R.id.category_text);
            button.setText(textList.get(i));
            button.setBackgroundResource(R.drawable.moment_category_tag_unselected);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the frame, not the button, with the captured index.
                        listener.onItemClick(item, position);
                    }
                }
            });
            item.addView(button);
            itemViews.add(item);
            // Width 0 with weight 1 shares the row among the items present, so a last row holding
            // a single item spans the whole row.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.rightMargin = gap;
            row.addView(item, lp);
        }
    }

    /**
     * The item view at the position; IndexOutOfBoundsException outside the list.
     */
    public View getViewByPosition(int position) {
        return itemViews.get(position);
    }
}
