/*
 * Wraps the base table so callers get a listener typed to this class; setOnItemClickListener
 * adapts it to the base listener.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The table of com.dianping.widget under the name the older pages use, with a listener that
 * names this class.
 */
public class TableView extends com.dianping.widget.TableView {

    public interface OnItemClickListener {
        void onItemClick(TableView parent, View view, int position, long id);
    }

    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener clears the base listener instead of wrapping null; otherwise each click
        // is passed on with this view as the parent and the view, position and id unchanged.
        super.setOnItemClickListener(listener == null ? null : new com.dianping.widget.TableView.OnItemClickListener() {
            @Override
            public void onItemClick(com.dianping.widget.TableView parent, View view, int position, long id) {
                listener.onItemClick(TableView.this, view, position, id);
            }
        });
    }
}
