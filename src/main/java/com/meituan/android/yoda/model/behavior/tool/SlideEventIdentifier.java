/*
 * Classifies a gesture as a slide or a tap. A DOWN resets the flag and stores the raw start
 * position and time, an UP sets the flag from that start, and isSlideEvent reports it. Other
 * actions leave the state unchanged.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 判断滑动与点击的类
 */

class SlideEventIdentifier {

    private static final String TAG = SlideEventIdentifier.class.getSimpleName();

    private float mStartX;

    private float mStartY;

    private long mStartTime;

    private boolean isSlideEvent = false;

    private int mTouchSlop = 0;

    /* package*/ SlideEventIdentifier(Context applicationContext) {
        // Touch slop in pixels, scaled for the screen density.
        mTouchSlop = ViewConfiguration.get(applicationContext.getApplicationContext()).getScaledTouchSlop();
    }

    /* package*/ void setTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isSlideEvent = false;
            mStartX = event.getRawX();
            mStartY = event.getRawY();
            mStartTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both conditions must hold: the press lasted longer than the tap timeout, and the
            // finger moved past the slop on either axis. With a slop of 24, a long press that
            // moved 30 px in x is a slide, while one that moved 10 px on both axes is not, nor is
            // any press shorter than the timeout.
            isSlideEvent = (System.currentTimeMillis() - mStartTime > ViewConfiguration.getTapTimeout())
                    && (Math.abs(event.getRawX() - mStartX) > mTouchSlop
                    || Math.abs(event.getRawY() - mStartY) > mTouchSlop);
        }
    }

    /* package*/ boolean isSlideEvent() {
        return isSlideEvent;
    }


}
