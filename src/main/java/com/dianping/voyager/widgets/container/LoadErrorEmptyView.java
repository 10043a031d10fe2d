/*
 * A centred retry text that makes the whole view a tap target and hands each tap to a listener
 * that can be set at any time.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dianping.shield.component.R;

/**
 * The view a page container shows when loading failed; a tap asks its listener to load again.
 */
public class LoadErrorEmptyView extends TextView {

    public interface LoadRetryListener {
        void loadRetry(View view);
    }

    private LoadRetryListener loadRetryListener;

    public LoadErrorEmptyView(Context context) {
        // Passing null attrs lets both constructors share a single setup.
        this(context, null);
    }

    public LoadErrorEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.wed2_load_error_retry);
        // The click listener reads the field when the tap happens, so the listener can be set or
        // changed after construction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (loadRetryListener != null) {
                    loadRetryListener.loadRetry(v);
                }
            }
        });
    }

    public void setLoadRetryListener(LoadRetryListener loadRetryListener) {
        this.loadRetryListener = loadRetryListener;
    }
}
