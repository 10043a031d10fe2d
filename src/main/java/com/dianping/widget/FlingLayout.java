/*
 * Watches vertical swipes on this layout and reports them to a registered FlingListener, without
 * consuming the touch events. Each gesture starts on ACTION_DOWN, which records the start y and
 * feeds a shared VelocityTracker. ACTION_MOVE keeps feeding it, and ACTION_UP or ACTION_CANCEL
 * decides whether the gesture was a fling. A gesture must pass both a distance check and a speed
 * check before flingDown or flingUp is called.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import com.dianping.utils.ScreenUtils;

public class FlingLayout extends LinearLayout {

    //判断手势的灵敏度
    private final int velocityThreshold = 100 ;
    //按下时的y坐标
    private float pointDown = 0;
    //滑动距离阈值
    private final int distanceThreshold ;
    //fling监听器
    private FlingListener flingListener;

    private VelocityTracker mVelocityTracker;

    public FlingLayout(Context context) {
        super(context);
        // One eighth of the screen height, so a 1920 px screen needs at least 240 px of vertical
        // travel.
        distanceThreshold = ScreenUtils.getScreenHeightPixels(context)/8;
    }

    public FlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceThreshold = ScreenUtils.getScreenHeightPixels(context)/8;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // One tracker is reused across gestures, and clear() drops the samples of the
                // previous gesture.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(ev);
                pointDown = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The distance check comes first: with a 240 px threshold, a 100 px swipe gives no
                // callback however fast it was.
                if (Math.abs(ev.getY() - pointDown) < distanceThreshold) {
                    break;
                }
                mVelocityTracker.computeCurrentVelocity(1000);
                if(flingListener != null){
                    // Screen y grows downward, so a velocity above +100 px/s is a downward fling
                    // and one below -100 px/s is upward; anything in between is ignored.
                    if(mVelocityTracker.getYVelocity() > velocityThreshold){
                        flingListener.flingDown();
                    }else if(mVelocityTracker.getYVelocity() < (-velocityThreshold)){
                        flingListener.flingUp();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the tracker when the view leaves the window; the next ACTION_DOWN obtains a fresh
        // one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    //对外方法，设置监听器
    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    //fling接口
    public interface FlingListener {
        void flingDown();
        void flingUp();
    }
}
