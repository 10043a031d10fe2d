package com.dianping.widget.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header of a pull-to-refresh list. It grows with the pull (setVisibleHeight) and shows the
 * pull state: 0 normal, 1 pulled, 2 refreshing, 3 ready to release, 4 refresh finished.
 */
public abstract class ListViewHeader extends LinearLayout {

    /** Told when a finished refresh has been shown and the header can close. */
    public interface OnRefreshCompleteListener {
        void onRefreshComplete();
    }

    protected int mState = 0;
    protected boolean isRefreshSuccess = true;
    protected OnRefreshCompleteListener onRefreshCompleteListener;

    public ListViewHeader(Context context) {
        super(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setState(int state);

    public int getState() {
        return mState;
    }

    /** Called while pulling, with the pulled height over the header's refresh height. */
    public abstract void onPullImpl(float scaleOfLayout);

    public abstract int getVisibleHeight();

    public abstract void setVisibleHeight(int height);

    protected abstract int getDefaultDrawableResId();

    /** Back to the normal state, ready for the next pull. */
    public abstract void reset();

    /** Ends a refresh: tells the listener and resets the header. */
    public void refreshComplete(boolean isRefreshSuccess) {
        this.isRefreshSuccess = isRefreshSuccess;
        if (onRefreshCompleteListener != null) {
            onRefreshCompleteListener.onRefreshComplete();
        }
        reset();
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener onRefreshCompleteListener) {
        this.onRefreshCompleteListener = onRefreshCompleteListener;
    }

    public void setLoadingDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }
}
