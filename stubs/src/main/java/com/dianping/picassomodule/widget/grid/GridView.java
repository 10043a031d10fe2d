// Stand-in for the Picasso module grid view: items in rows of a column count, with gaps and optional
// cut lines between them.
package com.dianping.picassomodule.widget.grid;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GridView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private GridAdapter adapter;
    private int columns = 1;
    private int rows;
    private boolean average;
    private boolean cutLine;
    private int cutLineColor = Color.parseColor("#E1E1E1");
    private int horizontalSpace;
    private int verticalSpace;
    private OnItemClickListener onItemClickListener;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        layoutItems();
    }

    public void setColumnNumbers(int columns) {
        this.columns = Math.max(1, columns);
    }

    /** The most rows shown; 0 for all. */
    public void setRowNumbers(int rows) {
        this.rows = rows;
    }

    /** Whether the columns share the width equally. */
    public void setAverage(boolean average) {
        this.average = average;
    }

    public void setCutLine(boolean cutLine) {
        this.cutLine = cutLine;
    }

    public void setCutLineColor(int color) {
        this.cutLineColor = color;
    }

    public void setHorizontalSpace(int space) {
        this.horizontalSpace = space;
    }

    public void setVerticalSpace(int space) {
        this.verticalSpace = space;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void layoutItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int rowCount = (count + columns - 1) / columns;
        if (rows > 0) {
            rowCount = Math.min(rowCount, rows);
        }
        for (int r = 0; r < rowCount; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < columns; c++) {
                final int position = r * columns + c;
                View item = position < count ? adapter.getView(position) : new View(getContext());
                if (position < count) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(position, v);
                            }
                        }
                    });
                }
                LayoutParams lp = average ? new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                        : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = c == 0 ? 0 : horizontalSpace;
                if (cutLine && c > 0) {
                    View line = new View(getContext());
                    line.setBackgroundColor(cutLineColor);
                    row.addView(line, new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                row.addView(item, lp);
            }
            if (cutLine && r > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(cutLineColor);
                addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            LayoutParams rowLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = r == 0 ? 0 : verticalSpace;
            addView(row, rowLp);
        }
    }
}
