/*
 * A round, translucent TextView that sits in a window of its own and follows the finger. A press
 * that never moves past the touch slop counts as a tap and calls floatinButtonClick(), while a
 * longer move shifts the window through the LayoutParams given to setParams(). The label comes
 * from setButtonText(), which the constructor already calls, before any subclass field
 * initializers have run. Until setParams() is called, drags move nothing, and a drag starts from
 * the origin.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A round button floating over the screens (in a window of its own): it can be dragged, and a
 * tap calls floatinButtonClick(). Its text comes from setButtonText().
 */
public abstract class FloatingButton extends TextView {

    public static int viewWidth = 160;
    public static int viewHeight = 160;

    /**
     * Null until setParams(); it must be the same LayoutParams object the view was added to the
     * window with, because dragging edits it in place.
     */
    private WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    /**
     * How far, in pixels, a finger may wander before the gesture counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;
    /**
     * The raw screen position of the finger and the window position at press time. Each move is
     * measured from these, not from the previous event, so truncation error does not build up
     * during a drag.
     */
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragged;

    public FloatingButton(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(12);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCCFF5F7E);
        setBackgroundDrawable(background);
        // setButtonText() runs during construction, so a subclass must not rely on its own fields
        // being set inside it.
        setText(setButtonText());
    }

    /**
     * The window layout the button is shown with; dragging moves it.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * Shows the time recorded so far under the button's text.
     */
    public void setRecordTime(String time) {
        // A label of "REC" and a time of "00:12" show as two lines, "REC" above "00:12".
        setText(setButtonText() + "\n" + time);
    }

    protected abstract void floatinButtonClick();

    protected abstract String setButtonText();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Window position at the press; both fall back to 0 when no params have been set
                // yet.
                downX = params == null ? 0 : params.x;
                downY = params == null ? 0 : params.y;
                dragged = false;
                // Returning true on the press is what makes the view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a touch slop of 8, a move of (5, 3) is still a tap, while (12, 0) starts a
                // drag. Once set, the flag stays true until the next press.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                }
                // updateViewLayout is only called while the view is attached, since WindowManager
                // rejects views it does not hold.
                if (dragged && params != null && getParent() != null) {
                    // A window at (100, 200) dragged by (30.7, -40) moves to (130, 160); the cast
                    // truncates the fractions.
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Any gesture that once passed the slop is not a click, even if the finger comes
                // back to its starting point.
                if (!dragged) {
                    floatinButtonClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
