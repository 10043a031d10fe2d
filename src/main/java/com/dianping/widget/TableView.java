/*
 * Adds a row view for every adapter item to this vertical layout at once and wires taps on enabled
 * rows to the OnItemClickListener. setAdapter only marks the rows stale and requests a layout, and
 * onMeasure rebuilds them on the next pass. The data set observer rebuilds them at once whenever
 * the data changes.
 */
package com.dianping.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical table of rows that does not scroll by itself: the rows of its adapter (or the views
 * added to it), each row tappable through the OnItemClickListener.
 */
public class TableView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(TableView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener listener;
    // A new adapter's rows are read at the next layout, as a list view reads its adapter.
    private boolean adapterChanged;
    /**
     * Both notifications rebuild every row, discarding the old row views.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistered first so the old adapter no longer rebuilds this table.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Set for null too, so the next measure removes the old rows.
        adapterChanged = true;
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows must be in place before super measures the children.
        if (adapterChanged) {
            fillRows();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fillRows() {
        // Cleared first, so rows rebuilt by a data change are not rebuilt again at the next
        // measure.
        adapterChanged = false;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView makes the adapter supply a row view for every item.
            final View row = adapter.getView(i, null, this);
            // Disabled rows get no listener, so taps on them never reach the OnItemClickListener.
            if (adapter.isEnabled(i)) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The id is read from the adapter at tap time, for the position
                            // captured when the row was built.
                            listener.onItemClick(TableView.this, row, position, adapter.getItemId(position));
                        }
                    }
                });
            }
            addView(row);
        }
    }
}
