/*
 * Builds and styles one Snackbar through chained calls ending in show(). The snackbar can be
 * anchored to a given view, an activity's content view, a popup's content view or a dialog's decor
 * view. Construction leaves the snackbar null when the anchor or message is missing, and every
 * call that touches it checks for null first, so a chain on such a builder creates and shows
 * nothing. A new snackbar starts centred with a 6dp corner radius. Views added above, below or
 * beside the message also reset the message's padding on that side, and top or bottom views switch
 * the layout to vertical and re-centre it.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SnackbarBuilder {
    /**
     * Durations passed unchanged to Snackbar.make and setDuration.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_SHORT = -1;

    /**
     * Values for showType, passed unchanged to the snackbar's setShowType.
     */
    public static final int TYPE_TOAST = 1;
    public static final int TYPE_SNACK_BAR = 2;

    /**
     * Corner radius in dp, turned into pixels by dp2px; at density 2.0 it becomes 12px.
     */
    private static final int DEFAULT_RADIUS = 6;
    /**
     * Stays null when the anchor view is null, the message is empty, or a dialog has no window.
     */
    private Snackbar snackbar;

    public SnackbarBuilder(@NonNull View view, CharSequence message, int duration) {
        init(view, message, duration);
    }

    public SnackbarBuilder(@NonNull Activity activity, CharSequence message, int duration) {
        View view = activity.findViewById(android.R.id.content);
        init(view, message, duration);
    }

    public SnackbarBuilder(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        View view = popupWindow.getContentView();
        init(view, message, duration);
    }

    /**
     * Returns before init when the dialog has no window, leaving snackbar null.
     */
    public SnackbarBuilder(@NonNull Dialog dialog, CharSequence message, int duration) {
        Window window = dialog.getWindow();
        if (window == null || window.getDecorView() == null || message == null) {
            return;
        }
        View view = window.getDecorView();
        init(view, message, duration);
    }


    private void init(View view, CharSequence message, int duration) {
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Starts centred; callers such as SnackBarReceiver change this with setGravity.
        snackbar = Snackbar.make(view, message, duration, Gravity.CENTER);
        setRadius(dp2px(view.getContext(), DEFAULT_RADIUS));
    }


    public static SnackbarBuilder builder(View view, CharSequence message, int duration) {
        return new SnackbarBuilder(view, message, duration);
    }

    public static SnackbarBuilder builder(@NonNull Activity activity, CharSequence message, int duration) {
        return new SnackbarBuilder(activity, message, duration);
    }

    public static SnackbarBuilder builder(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        return new SnackbarBuilder(popupWindow, message, duration);
    }

    public static SnackbarBuilder builder(@NonNull Dialog dialog, CharSequence message, int duration) {
        return new SnackbarBuilder(dialog, message, duration);
    }


    /**
     * applyDimension multiplies dp by the display density, and the cast truncates: 6dp at density
     * 1.33 gives 7.98, returned as 7.
     */
    public static int dp2px(@NonNull Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    public SnackbarBuilder addToRootView(boolean addToRoot) {
        if (snackbar != null) {
            snackbar.addToRootView(addToRoot);
        }
        return this;
    }


    /**
     * default radius is 6dp
     *
     * @param radius
     * @return
     */
    public SnackbarBuilder setRadius(float radius) {
        if (snackbar != null) {
            GradientDrawable gradientDrawable = getRadiusDrawable(snackbar.getView().getBackground());
            if (gradientDrawable != null) {
                // Negative radii are clamped to 0. When the background already was a
                // GradientDrawable, that same object is changed in place.
                gradientDrawable.setCornerRadius(radius <= 0 ? 0 : radius);
                // setBackground exists only from API 16; older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    snackbar.getView().setBackground(gradientDrawable);
                } else {
                    snackbar.getView().setBackgroundDrawable(gradientDrawable);
                }
            }
        }
        return this;
    }

    /**
     * Any background other than a GradientDrawable or ColorDrawable is replaced by a new
     * GradientDrawable with no colour set.
     */
    private GradientDrawable getRadiusDrawable(Drawable drawable) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            int backgroudColor = ((ColorDrawable) drawable).getColor();
            gradientDrawable.setColor(backgroudColor);
        }
        return gradientDrawable;
    }


    public SnackbarBuilder showType(int type) {
        if (snackbar != null) {
            snackbar.setShowType(type);
        }
        return this;
    }

    /**
     * View.setBackgroundColor swaps the rounded GradientDrawable for a plain colour, so setRadius
     * runs again to restore rounding. This resets any custom radius to 6dp, so call setRadius
     * afterwards for another value.
     */
    public SnackbarBuilder setBackgroundColor(int color) {
        if (snackbar != null) {
            snackbar.getView().setBackgroundColor(color);
            setRadius(dp2px(snackbar.getView().getContext(), DEFAULT_RADIUS));
        }
        return this;
    }

    public SnackbarBuilder messageColor(int color) {
        if (snackbar != null) {
            // The cast assumes the snackbar view holds R.id.snackbar_text as a TextView;
            // setMessage, setMaxWidth and setSingleLine use the same lookup.
            TextView messageTv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            messageTv.setTextColor(color);
        }
        return this;
    }

    public SnackbarBuilder actionColor(int color) {
        if (snackbar != null) {
            Button button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
            button.setTextColor(color);
        }
        return this;
    }

    @Deprecated
    @TargetApi(17)
    public SnackbarBuilder messageCenter() {
        // setTextAlignment needs API 17, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (snackbar != null) {
                TextView messageTv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                messageTv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                messageTv.setGravity(Gravity.CENTER);
            }
        }
        return this;
    }


    /**
     * Index 0 puts the child before the message; the current child count appends it after all
     * existing children.
     */
    private SnackbarBuilder addView(View child, int index) {
        if (snackbar != null) {
            ((Snackbar.SnackbarLayout) snackbar.getView()).addView(child, index);
        }
        return this;
    }


    /**
     * Side selectors for changeMessagePadding, not Gravity values; any other value leaves the
     * padding unchanged.
     */
    public static final int PADDING_TOP = 0x1;
    public static final int PADDING_LEFT = 0x2;
    public static final int PADDING_BOTTOM = 0x3;
    public static final int PADDING_RIGHT = 0x4;

    /**
     * Sets one side of the message's padding in pixels and keeps the other three.
     */
    private void changeMessagePadding(int paddingValue, int gravity) {
        if (snackbar == null) {
            return;
        }
        View childView = snackbar.getView().findViewById(R.id.snackbar_text);
        switch (gravity) {
            case PADDING_TOP:
                childView.setPadding(childView.getPaddingLeft(), paddingValue, childView.getPaddingRight(), childView.getPaddingBottom());
                break;
            case PADDING_LEFT:
                childView.setPadding(paddingValue, childView.getPaddingTop(), childView.getPaddingRight(), childView.getPaddingBottom());
                break;
            case PADDING_BOTTOM:
                childView.setPadding(childView.getPaddingLeft(), childView.getPaddingTop(), childView.getPaddingRight(), paddingValue);
                break;
            case PADDING_RIGHT:
                childView.setPadding(childView.getPaddingLeft(), childView.getPaddingTop(), paddingValue, childView.getPaddingBottom());
                break;

        }
    }


    public SnackbarBuilder addLeftView(View leftView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Spaces the message from the icon by the icon-message margin on its left side.
        changeMessagePadding(leftView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin), PADDING_LEFT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        leftView.setLayoutParams(layoutParams);
        addView(leftView, 0);
        return this;
    }

    public SnackbarBuilder addRightView(View rightView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        changeMessagePadding(rightView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin), PADDING_RIGHT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightView.setLayoutParams(layoutParams);
        // Appended after all current children, so it sits after the message and any right views
        // added earlier.
        addView(rightView, getSnackbarChildViewCount());
        return this;
    }

    public SnackbarBuilder addTopView(View topView) {
        if (snackbar != null) {
            // A vertical layout stacks the view above the message; setOrientation also applies its
            // centring here.
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = topView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The message gets the icon gap on top and the vertical padding at its bottom;
            // addBottomView sets the same two values the other way round.
            changeMessagePadding(topView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding), PADDING_TOP);
            changeMessagePadding(topView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical), PADDING_BOTTOM);
            topView.setLayoutParams(layoutParams);

            // Keeps the snackbar at least the icon minimum width, however short the message.
            snackbar.getView().setMinimumWidth(topView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth));
            addView(topView, 0);
        }
        return this;
    }

    public SnackbarBuilder addBottomView(View bottomView) {
        if (snackbar != null) {
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomMargin = bottomView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            changeMessagePadding(bottomView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding), PADDING_BOTTOM);
            changeMessagePadding(bottomView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical), PADDING_TOP);
            bottomView.setLayoutParams(layoutParams);

            snackbar.getView().setMinimumWidth(bottomView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth));
            addView(bottomView, getSnackbarChildViewCount());
        }
        return this;
    }

    /**
     * Counts the direct children of the snackbar view, or 0 when there is no snackbar;
     * addRightView and addBottomView use it as the append index.
     */
    public int getSnackbarChildViewCount() {
        return snackbar != null ? ((ViewGroup) snackbar.getView()).getChildCount() : 0;
    }

    public SnackbarBuilder setOrientation(int orientation) {
        if (snackbar == null) {
            return this;
        }

        if (snackbar.getView() instanceof Snackbar.SnackbarLayout) {
            LinearLayout linearLayout = ((LinearLayout) snackbar.getView());
            View messageTv = linearLayout.findViewById(R.id.snackbar_text);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageTv.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            messageTv.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // This replaces any gravity set earlier, so call setGravity after adding top or bottom
            // views if another position is wanted.
            setGravity(Gravity.CENTER);
            linearLayout.setOrientation(orientation);
        }
        return this;
    }

    public SnackbarBuilder margins(int margin) {
        return snackbar != null ? margins(margin, margin, margin, margin) : this;
    }


    /**
     * Applied only when the current layout params are MarginLayoutParams; otherwise, null
     * included, a warning is logged and nothing changes. Values are pixels, e.g. SnackBarReceiver
     * passes dp2px(activity, 50) as the bottom margin.
     */
    public SnackbarBuilder margins(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(left, top, right, bottom);
                snackbar.getView().setLayoutParams(layoutParams);
            } else {
                Log.w("SnackbarBuilder", "the LayoutParams of view is not instanceof MarginLayoutParams");
            }
        }
        return this;
    }

    public SnackbarBuilder dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        return this;
    }


    /**
     * Unlike construction, an empty or null text is accepted here.
     */
    public SnackbarBuilder setMessage(String message) {
        if (snackbar != null) {
            TextView messageTv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            messageTv.setText(message);
        }
        return this;
    }


    public SnackbarBuilder setGravity(int gravity) {
        if (snackbar != null) {
            snackbar.setGravity(gravity);
        }
        return this;
    }

    public SnackbarBuilder setDuration(int duration) {
        if (snackbar != null) {
            snackbar.setDuration(duration);
        }
        return this;
    }

    public boolean isShown() {
        return snackbar != null ? snackbar.isShown() : false;
    }

    /**
     * 0 is also LENGTH_LONG, so a 0 result alone does not tell whether a snackbar exists; check
     * getView() for null.
     */
    public int getDuration() {
        return snackbar != null ? snackbar.getDuration() : 0;
    }

    public View getView() {
        return snackbar != null ? snackbar.getView() : null;
    }


    /**
     * Without a snackbar, e.g. after an empty message, this shows nothing and throws nothing.
     */
    public void show() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Maximum width of the message text, in pixels.
     */
    public SnackbarBuilder setMaxWidth(int maxWidth) {
        if (snackbar != null) {
            TextView messageTv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            messageTv.setMaxWidth(maxWidth);
        }
        return this;
    }

    public SnackbarBuilder setSingleLine(boolean singleLine) {
        if (snackbar != null) {
            TextView messageTv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            messageTv.setSingleLine(singleLine);
        }
        return this;
    }
}
