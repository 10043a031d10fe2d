package com.dianping.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;

/**
 * Title bar at the top of a NovaActivity: a left (back) view, the title with an optional sub
 * title or a custom content view in the middle, and right items added by tag.
 * <p>
 * Styles of {@link #build}: {@link #STYLE_CUSTOM} (100) starts with an empty left view for the
 * page to set; {@link #STYLE_OWN} (2) is for a page that draws its own title bar; every other style
 * starts with a back arrow that calls onBackPressed().
 */
public class TitleBar extends LinearLayout {

    public static final int STYLE_CUSTOM = 100;
    public static final int STYLE_OWN = 2;

    private final FrameLayout leftContainer;
    private final FrameLayout contentContainer;
    private final LinearLayout titleLayout;
    private final TextView titleView;
    private final TextView subTitleView;
    private final LinearLayout rightContainer;
    private ImageView backView;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        leftContainer = new FrameLayout(context);
        leftContainer.setMinimumWidth(height);
        addView(leftContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));

        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(0, height, 1));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setId(R.id.title_bar_title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setTextColor(Color.DKGRAY);
        subTitleView.setVisibility(GONE);
        titleLayout.addView(subTitleView);
        contentContainer.addView(titleLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightContainer.setMinimumWidth(height);
        addView(rightContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
    }

    /**
     * A title bar of that style for the activity.
     */
    public static TitleBar build(final Activity activity, int style) {
        TitleBar titleBar = new TitleBar(activity);
        if (style == STYLE_OWN) {
            // The page's layout has its own title bar, with the title's id: this one stays hidden
            // and leaves that id to the page's.
            titleBar.titleView.setId(NO_ID);
            titleBar.hide();
        } else if (style != STYLE_CUSTOM) {
            titleBar.setLeftView(android.R.drawable.ic_media_previous, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
        return titleBar;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        showTitle();
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        showTitle();
    }

    private void showTitle() {
        if (titleLayout.getParent() == null) {
            contentContainer.removeAllViews();
            contentContainer.addView(titleLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Puts the view in the place of the title.
     */
    public void setCustomContentView(View view) {
        contentContainer.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /**
     * An image on the left that runs the listener when tapped.
     */
    public void setLeftView(int imageRes, OnClickListener listener) {
        backView = new ImageView(getContext());
        backView.setImageResource(imageRes);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        setCustomLeftView(backView);
        setOnBackListener(listener);
    }

    public void setCustomLeftView(View view) {
        leftContainer.removeAllViews();
        if (view != null) {
            leftContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    public void setOnBackListener(OnClickListener listener) {
        leftContainer.setOnClickListener(listener);
    }

    /**
     * Adds a right item with the tag, replacing an item of the same tag; returns the view.
     */
    public View addRightViewItem(View view, String tag, OnClickListener listener) {
        if (!TextUtils.isEmpty(tag)) {
            View old = rightContainer.findViewWithTag(tag);
            if (old != null) {
                rightContainer.removeView(old);
            }
            view.setTag(tag);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setOnClickListener(listener);
        rightContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A right item showing the text.
     */
    public View addRightViewItem(String text, String tag, OnClickListener listener) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        return addRightViewItem(textView, tag, listener);
    }

    public void removeAllRightViewItem() {
        rightContainer.removeAllViews();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Draws the page under the status bar (from Lollipop on), the view keeping a top padding of
     * the status bar's height.
     */
    public static void compatStatusBar(Activity activity, ViewGroup view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (view != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * color 0 gives dark status bar icons (for a light page), any other value light ones.
     */
    public static void setStatusBarIconColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (color == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
