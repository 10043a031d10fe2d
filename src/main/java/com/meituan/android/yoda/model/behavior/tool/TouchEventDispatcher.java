/*
 * Buffers the motion events of one gesture and decides what to report when it ends. A DOWN clears
 * the buffer, stores a copy and, if the event was consumed, looks up the consuming view. A MOVE is
 * copied only when a random 10 to 19 ms gap has passed since the last kept sample. On UP, a slide
 * sends the buffered copies plus the UP to DataKeeper as a touch event, while a tap discards them
 * and records a click on the consumer. All state is static and shared.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 分发触摸事件
 */
public class TouchEventDispatcher {

    private static final String TAG = TouchEventDispatcher.class.getSimpleName();

    private static SlideEventIdentifier slideEventIdentifier;

    /**
     * Set only on a consumed DOWN and reset at every UP, so a click in a gesture whose DOWN was
     * not consumed is recorded with null.
     */
    private static View mCurrentConsumer;

    /**
     * Holds copies made by MotionEvent.obtain, which this class owns and must recycle.
     */
    private static List<MotionEvent> mCurrentList = new ArrayList<>(128);

    private static long lastCollectionTimeStamp = 0L;

    private static Random mRandom = new Random();

    /**
     * 传递进来
     *
     * @param rootView   根view
     * @param ev         触摸事件的参数
     * @param isConsumed 事件是否被消耗
     */
    public static void set(View rootView, MotionEvent ev, boolean isConsumed) {

        // Builds the identifier on first use; it needs a context, which is taken from the root
        // view.
        init(rootView.getContext());

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            slideEventIdentifier.setTouchEvent(ev);
            clearEvent();
            mCurrentList.add(MotionEvent.obtain(ev));
            if (isConsumed) {
                mCurrentConsumer = ConsumerFinder.findTargetView(rootView);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (shouldCollectEvent()) {
                // A MOVE does not change the identifier's state; only DOWN and UP do.
                slideEventIdentifier.setTouchEvent(ev);
                mCurrentList.add(MotionEvent.obtain(ev));
            } else {
                Printer.printNonCollection();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean isSlideEvent = false;
            slideEventIdentifier.setTouchEvent(ev);
            if (slideEventIdentifier.isSlideEvent()) {
                isSlideEvent = true;
                // The UP copy is added before firing so the reported list ends with the release
                // point.
                mCurrentList.add(MotionEvent.obtain(ev));
                fireEvent();
            } else {
                clearEvent();
                DataKeeper.getSingleInstance().recordClickEvent(mCurrentConsumer, ev);
            }
            if (isSlideEvent) {
                Printer.printSlide(mCurrentConsumer);
            } else {
                Printer.printClick(mCurrentConsumer, ev);
            }

            mCurrentConsumer = null;
        }
    }

    /**
     * 初始化,方便使用context
     */
    private static void init(Context context) {
        if (slideEventIdentifier == null) {
            slideEventIdentifier = new SlideEventIdentifier(context.getApplicationContext());
        }
    }

    private static void fireEvent() {
        if (mCurrentList.size() > 0) {
            // The list is cleared and its events recycled right after this returns, so
            // recordTouchEvent must not keep the MotionEvent objects themselves.
            DataKeeper.getSingleInstance().recordTouchEvent(mCurrentList);
            clearEvent();
        }
    }

    private static void clearEvent() {
        // The buffered events are copies made with obtain(), so they are recycled here.
        for (MotionEvent event : mCurrentList) {
            event.recycle();
        }
        mCurrentList.clear();
    }

    /**
     * 距上次采集超过随机间隔时才采集
     */
    private static boolean shouldCollectEvent() {
        long timeStamp = System.currentTimeMillis();
        long deltaT = timeStamp - lastCollectionTimeStamp;
        boolean isCollection = false;
        // The gap is drawn fresh on each call and a zero mark always collects. Example: last kept
        // sample at 1000 ms and now 1015 ms; a drawn gap of 12 collects and moves the mark to
        // 1015, while a gap of 17 skips. The mark is not reset at DOWN, only by recycle.
        if (lastCollectionTimeStamp > 0 && deltaT <= generateVariableTimeSpace()) {
            isCollection = false;
        } else {
            isCollection = true;
            lastCollectionTimeStamp = timeStamp;
        }
        return isCollection;
    }

    private static long generateVariableTimeSpace() {
        // nextInt(10) yields 0 to 9, giving 10 to 19 ms inclusive.
        return mRandom.nextInt(10) + 10;
    }

    public static void recycle() {
        // Recycles any buffered copies; the slide identifier is kept.
        clearEvent();
        mCurrentConsumer = null;
        lastCollectionTimeStamp = 0L;
    }
}
