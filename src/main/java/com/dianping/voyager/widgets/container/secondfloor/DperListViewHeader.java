/*
 * Pull-to-refresh header for a list view, with images and animations taken from a theme package
 * created when the header is built. A container inflated at zero height is grown through
 * setVisibleHeight as the list is dragged. onPullImpl picks a drop-down frame from the pull ratio,
 * and setState moves the header through integer states. State 2 starts a looping loading
 * animation. refreshComplete records the success flag and enters state 4, which, when leaving
 * state 2, may play a success frame animation, then notifies the listener and resets to state 0.
 */
package com.dianping.voyager.widgets.container.secondfloor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.component.utils.ViewUtils;
import com.dianping.shield.component.widgets.internal.GCLoadingView;

public class DperListViewHeader extends ListViewHeader {

    private ImageView mBackgroundImage;

    private ImageView mHeaderImage;
    /**
     * 头部容器
     */
    private LinearLayout mContainer;
    /**
     * 顶部提示语
     */
    private TextView mHintTextView;
    /**
     * 文字
     */
    private LinearLayout headerTextLayout;

    private PageContainerThemePackage pageContainerThemePackage;

    public DperListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public DperListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        pageContainerThemePackage = PageContainerThemeManager.INSTANCE.getPageContainerThemeGenerater().createTheme();
        // The container starts at height 0, so the header is collapsed until setVisibleHeight
        // grows it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Inflated with attachToRoot false so it can be added below with the zero-height params
        // instead of the layout's own.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vy_listview_header_dper, this, false);
        addView(mContainer, lp);
        // Bottom gravity keeps the container anchored to the lower edge while its height changes.
        setGravity(Gravity.BOTTOM);

        mBackgroundImage = (ImageView) findViewById(R.id.listview_header_background);
        mHeaderImage = (ImageView) findViewById(R.id.listview_header_image);

        mHintTextView = (TextView) findViewById(R.id.listview_header_hint_textview);
        headerTextLayout = (LinearLayout) findViewById(R.id.listview_header_text);

        Drawable img = getResources().getDrawable(getDefaultDrawableResId());
        mHeaderImage.setImageDrawable(img);

        // When the theme supplies drop-down frames, the frame images replace the text hint block.
        if(pageContainerThemePackage.getDropDownArray() != null){
            headerTextLayout.setVisibility(View.GONE);
        }else{
            headerTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setState(int state) {
        // Repeating the current state does nothing. mState is only updated after the switch, so
        // each case can still test the previous state, as case 4 does.
        if (state != mState) {
            switch (state) {
                case 0:
                    mHintTextView.setText(R.string.shield_component_listview_header_hint_normal);
                    break;
                case 1:
                    // 显示下拉动画的最后一帧
                    if (pageContainerThemePackage.getDropDownArray() != null) {
                        mHeaderImage.setImageResource(pageContainerThemePackage.getDropDownArray()[pageContainerThemePackage.getDropDownArray().length - 1]);
                    }
                    break;
                case 2:
                    mHintTextView.setText(R.string.shield_component_listview_header_hint_loading);
                    // Clearing first keeps an earlier animation from lingering when the loading
                    // one starts.
                    mHeaderImage.clearAnimation();
                    mHeaderImage.setImageResource(pageContainerThemePackage.getLoadingResId());
                    Animation animation = AnimationUtils.loadAnimation(getContext(), pageContainerThemePackage.getLoadingAnimId());
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    mHeaderImage.startAnimation(animation);
                    break;
                case 3:
                    mHintTextView.setText(R.string.shield_component_listview_header_hint_ready);
                    break;
                case 4:
                    mHeaderImage.clearAnimation();
                    // Completion only does work when a load was running. From any other state it
                    // just stops the animation and records state 4.
                    if (mState == 2) {
                        // The success animation needs both a successful refresh and a non-zero
                        // theme resource. Otherwise the listener is notified and the header resets
                        // at once.
                        if(isRefreshSuccess && pageContainerThemePackage.getLoadingSuccessResId() != 0){
                            loadAnimation(mHeaderImage, pageContainerThemePackage.getLoadingSuccessResId(), new GCLoadingView.OnFrameAnimationListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onEnd() {
                                    if (null != onRefreshCompleteListener) {
                                        onRefreshCompleteListener.onRefreshComplete();
                                    }

                                    // The reset runs only after the success frames finish, so the
                                    // header stays visible while they play.
                                    reset();
                                }
                            });
                        }else{
                            if (null != onRefreshCompleteListener) {
                                onRefreshCompleteListener.onRefreshComplete();
                            }

                            reset();
                            // The return skips the assignment of state 4 below, since reset has
                            // already set the state to 0. Without it, mState would be overwritten
                            // with 4.
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
            mState = state;
        }
    }

    @Override
    public void onPullImpl(float scaleOfLayout) {
        // 按下拉比例选取下拉动画的帧
        if (mState != 2 && pageContainerThemePackage.getDropDownArray() != null) {
            // In state 1 the image stays pinned to the last frame, whatever the pull ratio.
            if (mState == 1) {
                mHeaderImage.setImageBitmap(ViewUtils.readBitMap(getContext(), pageContainerThemePackage.getDropDownArray()[pageContainerThemePackage.getDropDownArray().length - 1]));
            } else {
                // The ratio is capped at 1 and scaled to a frame index. With 10 frames, 0.35 gives
                // floor(3.5) = 3. A ratio of 1 or more gives 10, which is out of range, so the
                // else branch shows frame 9.
                int index = (int) Math.floor(Math.min(1.0f, scaleOfLayout) * pageContainerThemePackage.getDropDownArray().length);
                if (index < pageContainerThemePackage.getDropDownArray().length) {
                    mHeaderImage.setImageBitmap(ViewUtils.readBitMap(getContext(), pageContainerThemePackage.getDropDownArray()[index]));
                } else {
                    mHeaderImage.setImageBitmap(ViewUtils.readBitMap(getContext(), pageContainerThemePackage.getDropDownArray()[pageContainerThemePackage.getDropDownArray().length - 1]));
                }
            }
        }
    }

    @Override
    public int getVisibleHeight() {
        // The visible height is the container's layout height, the same value setVisibleHeight
        // writes.
        return mContainer.getLayoutParams().height;
    }

    @Override
    public void setVisibleHeight(int height) {
        int i = height;
        // Negative heights are clamped, so -30 becomes 0 and the header collapses fully.
        if (height < 0)
            i = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = i;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public void reset() {
        // Restores the default image and stops any animation before returning to state 0.
        mHeaderImage.setImageResource(getDefaultDrawableResId());
        mHeaderImage.clearAnimation();

        setState(0);
    }

    @Override
    public void refreshComplete(boolean isRefreshSuccess) {
        // Stored so case 4 of setState can choose between the success animation and an immediate
        // reset.
        this.isRefreshSuccess = isRefreshSuccess;
        setState(4);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return pageContainerThemePackage.getLoadingDefaultResId();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        // Sets the background of the background image view rather than its image content.
        mBackgroundImage.setBackgroundDrawable(drawable);
    }
}
