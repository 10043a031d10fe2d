/*
 * A pull-down list header that shows either a spinning image or a jump hint text, chosen by an
 * integer state. initView inflates the layout into a container added at zero height, and the list
 * grows or shrinks it through setVisibleHeight and reads it back through getVisibleHeight. States
 * 1 and 2 show the image and restart its rotation, state 0 hides everything, and state 3 hides the
 * image and shows the jump text if one was set. Jump text and color must be set through
 * setPullJumpText before state 3 is entered, or that state shows nothing.
 */
package com.dianping.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.lib.R;
import com.dianping.util.ColorUtils;
import com.dianping.util.TextUtils;
import com.dianping.util.ViewUtils;

public class SecondFloorListViewHeader extends ListViewHeader {

    public String mPullHintText;

    public String mPullJumpText;

    private TextView mHintTextView;

    public String mPullHintTextColor;

    /**
     * Color strings are parsed with Color.parseColor only when ColorUtils.isValidColor accepts
     * them; otherwise the deep_gray resource color is used.
     */
    public String mPullJumpTextColor;

    private ImageView mHeaderImage;

    private RelativeLayout mImgContainer;

    private RelativeLayout mContainer;

    /**
     * Loaded once in initView and reused by states 1 and 2.
     */
    private Animation mRotateAnimation;

    public SecondFloorListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public SecondFloorListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The container is added with zero height, so the header starts collapsed and only grows
        // through setVisibleHeight.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);

        // Not attached on inflate, so addView below applies the zero-height params instead of the
        // layout's own.
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.listview_header_secondfloor, this, false);
        addView(mContainer, lp);

        mHeaderImage = (ImageView) findViewById(R.id.listview_header_image);
        mHintTextView = (TextView) findViewById(R.id.listview_header_text);
        // A linear interpolator keeps the rotation at a constant speed across each cycle.
        mRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate_alpha);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void setPullHintText(String pullHintTextColor, String pullHintText) {
        mPullHintTextColor = pullHintTextColor;
        mPullHintText = pullHintText;
    }

    public void setPullJumpText(String pullJumpTextColor, String pullJumpText) {
        mPullJumpTextColor = pullJumpTextColor;
        mPullJumpText = pullJumpText;
    }

    @Override
    public void setState(int state) {
        // Repeating the current state does nothing, so the rotation is not restarted each time the
        // same state is reported during a drag.
        if (state == mState)
            return;

        switch (state) {
            case 0:
                mHeaderImage.clearAnimation();
                mHeaderImage.setVisibility(View.GONE);
                mHintTextView.setVisibility(View.GONE);
                break;
            case 1:
                if (mHeaderImage.getVisibility() != View.VISIBLE)
                    mHeaderImage.setVisibility(View.VISIBLE);
                // Clearing first makes the rotation restart from its first frame even if it was
                // already running.
                mHeaderImage.clearAnimation();
                mHeaderImage.startAnimation(mRotateAnimation);
                mHintTextView.setVisibility(View.GONE);
                break;
            case 2:
                if (mHeaderImage.getVisibility() != View.VISIBLE)
                    mHeaderImage.setVisibility(View.VISIBLE);
                mHintTextView.setVisibility(View.GONE);
                mHeaderImage.clearAnimation();
                mHeaderImage.startAnimation(mRotateAnimation);

                break;
            case 3:
                mHeaderImage.setVisibility(View.GONE);
                mHeaderImage.clearAnimation();

                // With no jump text, state 3 shows neither the image nor any text.
                if(TextUtils.isEmpty(mPullJumpText)){
                    mHintTextView.setVisibility(View.GONE);
                }else{
                    if (ColorUtils.isValidColor(mPullJumpTextColor)) {
                        mHintTextView.setTextColor(Color.parseColor(mPullJumpTextColor));
                    } else{
                        mHintTextView.setTextColor(getResources().getColor(R.color.deep_gray));
                    }
                    mHintTextView.setText(mPullJumpText);
                    mHintTextView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }

        // Stored even for unknown values, which change nothing on screen but still count for the
        // early return.
        mState = state;
    }

    /**
     * Pull distance does not change this header's look; only height and state do.
     */
    @Override
    public void onPullImpl(float scaleOfLayout) {

    }

    @Override
    public int getVisibleHeight() {
        // Reads the layout height, not the measured height, so it returns the last value given to
        // setVisibleHeight before any layout pass.
        return mContainer.getLayoutParams().height;
    }

    /**
     * Adds 15dp margins, converted to pixels, on the left and right only.
     */
    public void setExtraPadding() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        params.setMargins(ViewUtils.dip2px(getContext(), 15), 0,
                ViewUtils.dip2px(getContext(), 15), 0);
        mContainer.setLayoutParams(params);
    }

    /**
     * addRule adds to the rules already on each params object, pinning the image container to the
     * parent's top and the image to its left.
     */
    public void setAbsoluteImagePosition() {
        RelativeLayout imgContainer = (RelativeLayout) this.findViewById(R.id.header_img_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContainer
                .getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgContainer.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) mHeaderImage.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mHeaderImage.setLayoutParams(params);
    }

    @Override
    public void setVisibleHeight(int height) {
        // Negative heights are clamped, so -20 becomes 0 and the header fully collapses.
        if (height < 0)
            height = 0;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.mContainer
                .getLayoutParams();
        lp.height = height;
        this.mContainer.setLayoutParams(lp);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.header_loading;
    }

    @Override
    public void reset() {
        // setState(0) returns early when the state is already 0, so the animation is cleared here
        // first to make sure it stops.
        mHeaderImage.clearAnimation();
        setState(0);
    }

}
