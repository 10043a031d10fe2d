/*
 * show() posts to the main thread, finds a FrameLayout to hold the bar, adds it, and schedules the
 * bar's own dismiss runnable on a handler shared by all bars. dismiss() cancels that runnable and
 * detaches the view, so it serves both timed and manual removal. The view is built completely in
 * the constructor, and later setters change only its gravity or the stored duration. A duration
 * change takes effect only at the next show(), because the delay is read when the bar is attached.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar laid over the page: a dark rounded box with the message (snackbar_text) and an
 * action button (snackbar_action, hidden until used). It is added to the page's content frame,
 * or to the window's root frame with addToRootView, at the given gravity, and removed after the
 * duration (LENGTH_SHORT 1.5 s, LENGTH_LONG 2.75 s, LENGTH_INDEFINITE never, or a positive
 * number of ms).
 */
public class Snackbar {
    /**
     * Shared by every bar; removeCallbacks with one bar's mDismiss leaves other bars' timers
     * alone.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final View mAnchor;
    private final SnackbarLayout mView;
    private int mDuration;
    private int mShowType = SnackbarBuilder.TYPE_TOAST;
    private boolean mAddToRoot;
    /**
     * One runnable per bar, so dismiss() removes exactly this bar's pending timer.
     */
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(View anchor, CharSequence text, int duration, int gravity) {
        mAnchor = anchor;
        mDuration = duration;
        Context context = anchor.getContext();
        mView = new SnackbarLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        // Converts dp to pixels: at density 3, 16 dp gives 48 px and 10 dp gives 30 px.
        int padH = dp(context, 16);
        int padV = dp(context, 10);
        mView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        mView.setBackground(background);

        TextView message = new TextView(context);
        message.setId(com.sankuai.meituan.android.ui.widget.R.id.snackbar_text);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setText(text);
        mView.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button action = new Button(context);
        action.setId(com.sankuai.meituan.android.ui.widget.R.id.snackbar_action);
        // Gone until shown, so it takes no space in the row.
        action.setVisibility(View.GONE);
        mView.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // FrameLayout params carry the gravity that applies once the bar is added to a FrameLayout
        // parent.
        mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public static Snackbar make(View view, CharSequence text, int duration, int gravity) {
        return new Snackbar(view, text, duration, gravity);
    }

    public View getView() {
        return mView;
    }

    public void addToRootView(boolean addToRoot) {
        mAddToRoot = addToRoot;
    }

    /**
     * TYPE_TOAST or TYPE_SNACK_BAR; a snack bar sits at the bottom edge.
     */
    public void setShowType(int type) {
        mShowType = type;
        // Only TYPE_SNACK_BAR changes gravity; setting TYPE_TOAST afterwards keeps the bottom
        // gravity.
        if (type == SnackbarBuilder.TYPE_SNACK_BAR) {
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    public int getShowType() {
        return mShowType;
    }

    public void setGravity(int gravity) {
        // The constructor sets FrameLayout params; the check skips the change if they have been
        // replaced with another kind.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            mView.setLayoutParams(params);
        }
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isShown() {
        // True only when the bar is attached and visible.
        return mView.getParent() != null && mView.isShown();
    }

    public void show() {
        // Posting lets show() be called from any thread, since views are touched only on the main
        // thread.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // A bar that is already attached is left as it is, and its timer is not restarted.
                if (mView.getParent() != null) return;
                FrameLayout parent = findParent();
                // When no FrameLayout is found, nothing is shown.
                if (parent == null) return;
                parent.addView(mView);
                long millis = durationMillis(mDuration);
                // Indefinite gives 0, so no timer is set and only dismiss() removes the bar.
                if (millis > 0) sHandler.postDelayed(mDismiss, millis);
            }
        });
    }

    public void dismiss() {
        // The timer is cancelled before removal; calling dismiss() on a detached bar only repeats
        // the cancel.
        sHandler.removeCallbacks(mDismiss);
        ViewParent parent = mView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mView);
        }
    }

    /**
     * The constants are checked before the raw-milliseconds rule, so a constant is never read as
     * milliseconds. Any other positive value is used as is (4000 gives 4000); zero or negative
     * gives 1500.
     */
    static long durationMillis(int duration) {
        if (duration == SnackbarBuilder.LENGTH_INDEFINITE) return 0;
        if (duration == SnackbarBuilder.LENGTH_SHORT) return 1500;
        if (duration == SnackbarBuilder.LENGTH_LONG) return 2750;
        return duration > 0 ? duration : 1500;
    }

    /**
     * The content frame above the anchor, or the window's root frame with addToRootView.
     */
    private FrameLayout findParent() {
        View view = mAnchor;
        // With addToRoot, the root view is used if it is a FrameLayout, otherwise the activity's
        // decor view. If neither is a FrameLayout, the search falls through to the walk below.
        if (mAddToRoot) {
            View root = view.getRootView();
            if (root instanceof FrameLayout) return (FrameLayout) root;
            Context context = view.getContext();
            if (context instanceof Activity) {
                View decor = ((Activity) context).getWindow().getDecorView();
                if (decor instanceof FrameLayout) return (FrameLayout) decor;
            }
        }
        FrameLayout fallback = null;
        // Walks up from the anchor itself. The first FrameLayout with id android.R.id.content
        // wins; otherwise the nearest FrameLayout found is used, or null if there is none.
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (FrameLayout) view;
                if (fallback == null) fallback = (FrameLayout) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The bar itself: a horizontal LinearLayout holding the message and the action.
     */
    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
