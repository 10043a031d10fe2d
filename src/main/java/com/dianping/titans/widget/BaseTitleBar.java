/*
 * Lays out a title bar as a FrameLayout with four children. A left row holds the LL and LR
 * buttons, a right row holds RL and RR, a centered frame holds the title content a subclass
 * supplies, and a 2dp horizontal progress bar runs along the bottom, hidden at first. The
 * string-icon button setters funnel into setButton(), which turns an icon name into a drawable id
 * and hands text, icon, listener and enabled state to the ComplexButton. Title text and content
 * params pass through to the ITitleContent when one exists.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.ITitleBar;

import org.json.JSONObject;

/**
 * A web page's title bar: two buttons on each side (LL, LR | RL, RR), a title content in the middle
 * made by createTitleContentView(), and a thin progress bar.
 */
public abstract class BaseTitleBar extends FrameLayout implements ITitleBar {

    /**
     * The middle of the title bar.
     */
    public interface ITitleContent {
        void setTitleText(String title);

        String getTitleText();

        int getCalculatedWidth();

        void setTitleContentParams(JSONObject paramJson);
    }

    /**
     * Receives the events of the title content (a tap, a tab change) to pass to the page.
     */
    public interface OnTitleBarEventListener {
        void onEvent(JSONObject jsonObject);
    }

    public ComplexButton mButtonLL;
    public ComplexButton mButtonLR;
    public ComplexButton mButtonRL;
    public ComplexButton mButtonRR;
    public ITitleContent mTitleContent;
    protected LinearLayout mLeftLayout;
    protected LinearLayout mRightLayout;
    protected FrameLayout mTitleLayout;
    protected ProgressBar mProgressBar;
    /**
     * Set through setOnTitleBarEventListener(); it may stay null.
     */
    protected OnTitleBarEventListener onTitleBarEventListener;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews() runs inside this constructor, so a subclass's createTitleContentView() is
        // called before that subclass's own field initializers and constructor body have run; it
        // must not depend on them.
        initViews();
    }

    public abstract ITitleContent createTitleContentView();

    public void initViews() {
        Context context = getContext();
        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mButtonLL = new ComplexButton(context);
        mButtonLR = new ComplexButton(context);
        mLeftLayout.addView(mButtonLL, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLeftLayout.addView(mButtonLR, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The left and right rows are pinned to the edges at full height, and the buttons in them
        // size to their content.
        addView(mLeftLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        mRightLayout = new LinearLayout(context);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        mButtonRL = new ComplexButton(context);
        mButtonRR = new ComplexButton(context);
        mRightLayout.addView(mButtonRL, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRightLayout.addView(mButtonRR, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mTitleLayout = new FrameLayout(context);
        mTitleContent = createTitleContentView();
        // Content that isn't a View is kept for the title text and params but is never shown.
        if (mTitleContent instanceof View) {
            mTitleLayout.addView((View) mTitleContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // The title frame is centered across the whole bar's width, regardless of how wide the
        // button rows are.
        addView(mTitleLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setVisibility(GONE);
        // 2dp is converted to pixels and truncated; at density 3.0 that is 6 px, and at 1.5 it is
        // 3 px.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * context.getResources().getDisplayMetrics().density), Gravity.BOTTOM));
    }

    public void setOnTitleBarEventListener(OnTitleBarEventListener listener) {
        onTitleBarEventListener = listener;
    }

    @Override
    public void setWebTitle(String title) {
        if (mTitleContent != null) {
            mTitleContent.setTitleText(title);
        }
    }

    @Override
    public String getWebTitle() {
        return mTitleContent == null ? "" : mTitleContent.getTitleText();
    }

    public void setTitleContentParams(JSONObject params) {
        if (mTitleContent != null && params != null) {
            mTitleContent.setTitleContentParams(params);
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setProgress(int progress) {
        // This does not show the bar; call showProgressBar(true) for the value to be seen. The
        // value uses the ProgressBar's default scale of 0 to 100, since no max is set here.
        mProgressBar.setProgress(progress);
    }

    /**
     * Height in pixels; a negative value keeps the present height.
     */
    public void setHeight(int height) {
        // 0 is accepted and collapses the bar; only negative values are skipped.
        if (height < 0) {
            return;
        }
        // Before the bar is attached to a parent it has no layout params, so the height is applied
        // as a minimum height instead.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        } else {
            setMinimumHeight(height);
        }
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public boolean performLLClick() {
        // A hidden or gone button is never clicked: && skips performClick() and false is returned,
        // as it also is when the button has no click listener.
        return mButtonLL.getVisibility() == VISIBLE && mButtonLL.performClick();
    }

    @Override
    public void setLLButton(String text, String icon, boolean disable, OnClickListener listener) {
        setButton(mButtonLL, text, icon, disable, listener);
    }

    /**
     * The left button with an icon of the app's drawables (resource id).
     */
    public void setLLButton(String text, int iconId, boolean disable, OnClickListener listener) {
        // Takes the drawable id as given, with no name lookup and no rule about text taking
        // precedence over the icon.
        mButtonLL.setFallbackUi(text, iconId, listener, !disable);
    }

    @Override
    public void setLRButton(String text, String icon, boolean disable, OnClickListener listener) {
        setButton(mButtonLR, text, icon, disable, listener);
    }

    @Override
    public void setRLButton(String text, String icon, boolean disable, OnClickListener listener) {
        setButton(mButtonRL, text, icon, disable, listener);
    }

    @Override
    public void setRRButton(String text, String icon, boolean disable, OnClickListener listener) {
        setButton(mButtonRR, text, icon, disable, listener);
    }

    /**
     * icon is a drawable resource name of the app; text wins when both are given.
     */
    protected void setButton(ComplexButton button, String text, String icon, boolean disable, OnClickListener listener) {
        // -1 marks no icon and is kept unless the text is empty and an icon name is given.
        int iconId = -1;
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(icon)) {
            // getIdentifier() returns 0 for an unknown name, so a misspelled icon reaches the
            // button as id 0, not -1.
            iconId = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
        }
        // The button's enabled flag is the inverse of disable.
        button.setFallbackUi(text, iconId, listener, !disable);
    }
}
