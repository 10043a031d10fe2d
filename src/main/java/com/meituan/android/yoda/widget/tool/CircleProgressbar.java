/*
 * Shows a circular spinner over a given ViewGroup. bindViewGroup must run first: it creates the
 * CircleImageView and FancyProgressDrawable, adds the circle to the parent hidden, and keeps it
 * drawn above its siblings. setRefreshing(true) makes the circle visible and scales it from 0 to 1
 * over 400 ms, after which the shared listener starts the drawable. setRefreshing(false) scales it
 * back down over 150 ms, and the same listener then stops the drawable and hides the view.
 * setCircleColors and setBackgroundColor also depend on the views that bindViewGroup creates.
 */
package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleProgressbar {

    private static final int MAX_ALPHA = 255;

    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFFAFAFA;

    private static final long DEFAULT_ANIMATION_DURATION = 400L;

    private static final long SCALE_DOWN_DURATION = 150L;

    private CircleImageView mCircleView;

    private FancyProgressDrawable mProgress;

    private boolean mRefreshing = false;

    private Animation mScaleAnimation;

    private Animation mScaleDownAnimation;

    /**
     * Both scale animations share this listener. When an animation ends, it decides what to do
     * from the current mRefreshing value, not from which animation finished.
     */
    private Animation.AnimationListener mRefreshListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mRefreshing) {
                mProgress.setAlpha(MAX_ALPHA);
                mProgress.start();
            } else {
                reset();
            }
        }
    };

    private Context mContext;

    private CircleProgressbar(Context context) {
        mContext = context;
    }

    /**
     * 创建一个CircleProgressbar
     *
     * @param context 使用的Context
     * @return CircleProgressbar {@link CircleProgressbar}本身
     */
    public static CircleProgressbar create(Context context) {
        return new CircleProgressbar(context);
    }

    /**
     * 绑定加载框到Parent上面
     * <p>
     * 注意: 定位于Parent的中心位置. 与{@link #bindViewGroup(ViewGroup, ViewGroup.LayoutParams)}有所区分
     *
     * @return CircleProgressbar Self
     */
    public CircleProgressbar bindViewGroup(ViewGroup parent) {
        initView(parent, null);
        return this;
    }

    /**
     * 使用指定的LayoutParams绑定加载框到Parent上面.
     * <p>
     * 与{@link #bindViewGroup(ViewGroup)} 不同, 使用ViewGroup.LayoutParams不一定定位到中心位置.
     * </p>
     *
     * @param parent       加载框的父容器
     * @param layoutParams 加载框在Parent中的布局参数
     * @return CircleProgressbar Self
     */
    public CircleProgressbar bindViewGroup(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        initView(parent, layoutParams);
        return this;
    }

    /**
     * Notify the widget that refresh state has changed.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        // A call with the value already set does nothing, so a running animation is not restarted.
        if (refreshing != mRefreshing) {
            mRefreshing = refreshing;
            if (refreshing) {
                startScaleUpAnimation();
            } else {
                startScaleDownAnimation();
            }
        }
    }

    public CircleProgressbar setCircleColors(int[] colors) {
        mProgress.setColorSchemeColors(colors);
        return this;
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色值
     * @return CircleProgressbar
     */
    public CircleProgressbar setBackgroundColor(int color) {
        mCircleView.setColor(color);
        return this;
    }

    /**
     * @return 本进度条是否正在显示
     */
    public boolean isRefreshing() {
        return mRefreshing;
    }

    private void initView(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        // 使parent执行onDraw
        parent.setWillNotDraw(false);

        // 创建圈
        mCircleView = new CircleImageView(mContext, DEFAULT_BACKGROUND_COLOR, 20);
        mProgress = new FancyProgressDrawable(mContext, parent);
        mProgress.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        mCircleView.setImageDrawable(mProgress);
        mCircleView.setVisibility(View.GONE);

        // 启用自定义子View绘制顺序
        ViewCompat.setChildrenDrawingOrderEnabled(parent, true);

        // 保持进度圈在最上层
        bringToFront();
        // Raising the circle after every child is added or removed keeps it the last child, so
        // views added later do not cover it. This replaces any hierarchy listener the parent
        // already had.
        parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                bringToFront();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                bringToFront();
            }
        });

        // With explicit params, the parent positions the circle; without them, the code below
        // centres it by hand.
        if (layoutParams != null) {
            parent.addView(mCircleView, layoutParams);
        } else {
            parent.addView(mCircleView);
            // The post runs after layout, so both widths are known. For example, a 1080 px parent
            // and a 120 px circle give x = (1080 - 120) / 2 = 480, using integer division.
            parent.post(() -> {
                // 在parent中居中
                mCircleView.setX((parent.getWidth() - mCircleView.getWidth()) / 2);
                mCircleView.setY((parent.getHeight() - mCircleView.getHeight()) / 2);
            });
            // Re-centres the circle on every later layout change of the parent, such as a resize
            // or rotation.
            parent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // 在parent中居中
                mCircleView.setX((parent.getWidth() - mCircleView.getWidth()) / 2);
                mCircleView.setY((parent.getHeight() - mCircleView.getHeight()) / 2);
            });
        }
    }

    private void bringToFront() {
        mCircleView.bringToFront();
    }

    /**
     * The animation object is created once and reused; reset rewinds it so a later start plays
     * again from scale 0. clearAnimation drops any scale-down still attached to the view.
     */
    private void startScaleUpAnimation() {
        mCircleView.setVisibility(View.VISIBLE);
        mProgress.setAlpha(MAX_ALPHA);
        if (mScaleAnimation == null) {
            mScaleAnimation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    setAnimationProgress(interpolatedTime);
                }
            };
            mScaleAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
            mScaleAnimation.setAnimationListener(mRefreshListener);
        } else {
            mScaleAnimation.reset();
        }

        mCircleView.clearAnimation();
        mCircleView.startAnimation(mScaleAnimation);
    }

    private void startScaleDownAnimation() {
        if (mScaleDownAnimation == null) {
            mScaleDownAnimation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // Running 1 - interpolatedTime makes the scale go from 1 down to 0 over the
                    // shorter duration.
                    setAnimationProgress(1 - interpolatedTime);
                }
            };
            mScaleDownAnimation.setDuration(SCALE_DOWN_DURATION);
            mScaleDownAnimation.setAnimationListener(mRefreshListener);
        } else {
            mScaleDownAnimation.reset();
        }

        mCircleView.clearAnimation();
        mCircleView.startAnimation(mScaleDownAnimation);
    }

    /**
     * Restores full alpha on both the circle background and the drawable, so the next scale-up
     * starts opaque.
     */
    private void reset() {
        mCircleView.clearAnimation();
        mProgress.stop();
        mCircleView.setVisibility(View.GONE);
        setColorViewAlpha(MAX_ALPHA);
    }

    /**
     * Scales both axes by the same factor about the view's pivot, so 0 shows nothing and 1 shows
     * the circle at full size.
     */
    private void setAnimationProgress(float progress) {
        ViewCompat.setScaleX(mCircleView, progress);
        ViewCompat.setScaleY(mCircleView, progress);
    }


    private void setColorViewAlpha(int targetAlpha) {
        mCircleView.getBackground().setAlpha(targetAlpha);
        mProgress.setAlpha(targetAlpha);
    }
}
