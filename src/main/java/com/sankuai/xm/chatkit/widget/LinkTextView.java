package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Text view with clickable links: a click on a URLSpan goes to onLinkClick first, and only when
 * that does not consume it does the span open as usual; a long press on a link goes to the
 * OnLinkLongClickListener. Touches outside links are handled as by any TextView.
 */
public class LinkTextView extends TextView {

    public interface OnLinkClickListener {
        /**
         * @return whether the click is consumed
         */
        boolean onLinkClick(String url);
    }

    public interface OnLinkLongClickListener {
        /**
         * @param link the span long pressed
         * @return whether the long press is consumed
         */
        boolean onLinkLongClick(Object link);
    }

    private OnLinkClickListener mOnLinkClickListener;
    private OnLinkLongClickListener mOnLinkLongClickListener;

    private ClickableSpan mPressedSpan;
    private boolean mLongClicked;
    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPressedSpan != null && mOnLinkLongClickListener != null) {
                // After a long press the release no longer clicks the link.
                mLongClicked = true;
                mOnLinkLongClickListener.onLinkLongClick(mPressedSpan);
            }
        }
    };

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    public void setOnLongLinkClickListener(OnLinkLongClickListener listener) {
        mOnLinkLongClickListener = listener;
    }

    /**
     * Called on a link click; subclasses may handle links of their own.
     *
     * @return whether the click is consumed
     */
    protected boolean onLinkClick(String url) {
        return mOnLinkClickListener != null && mOnLinkClickListener.onLinkClick(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = findSpan(event);
            mLongClicked = false;
            if (mPressedSpan != null) {
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            }
        } else if (mPressedSpan != null) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    removeCallbacks(mLongPressRunnable);
                    ClickableSpan span = mPressedSpan;
                    mPressedSpan = null;
                    if (!mLongClicked && span == findSpan(event)) {
                        clickSpan(span);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (findSpan(event) != mPressedSpan) {
                        removeCallbacks(mLongPressRunnable);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(mLongPressRunnable);
                    mPressedSpan = null;
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void clickSpan(ClickableSpan span) {
        if (span instanceof URLSpan) {
            if (onLinkClick(((URLSpan) span).getURL())) {
                return;
            }
        }
        span.onClick(this);
    }

    /**
     * The ClickableSpan under the touch, or null.
     */
    private ClickableSpan findSpan(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
