/*
 * Keeps a scroll direction and a list of page listeners, and fans each page event out to the
 * listeners. The notify methods call every registered listener in the order it was added, and the
 * event values are passed on unchanged. The direction starts as PicassoViewPager.HORIZONTAL and is
 * only stored and returned here.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The RecyclerView of a paged scroll view: keeps the scroll direction and hands page events to
 * ViewPager-style listeners.
 */
public class ScrollPageRecyclerView extends RecyclerView {

    /**
     * Insertion order is kept, and addOnPageChangeListener rejects null and duplicates, so each
     * listener hears an event at most once per notify call.
     */
    private final ArrayList<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private int direction = PicassoViewPager.HORIZONTAL;

    public ScrollPageRecyclerView(Context context) {
        super(context);
    }

    public ScrollPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** PicassoViewPager.HORIZONTAL or VERTICAL. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null && !pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        pageChangeListeners.remove(listener);
    }

    public void notifyListenersOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Looping over a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException; such changes apply from the next event.
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void notifyListenersOnPageSelected(int position) {
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageSelected(position);
        }
    }

    public void notifyListenersOnPageStateChange(int state) {
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
