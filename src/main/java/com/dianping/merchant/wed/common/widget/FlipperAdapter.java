/*
 * Callback contract through which a flipper widget renders items, walks to neighbouring items, and
 * reports taps and moves.
 */
package com.dianping.merchant.wed.common.widget;

import android.view.View;

public interface FlipperAdapter<T> {

    View getView(T item, View reusableView);
    void recycleView(View view);

    T getPreviousItem(T currentItem);
    T getNextItem(T currentItem);

    void onTap(T currentItem);

    void onMoving(T fromItem, T toItem);
    void onMoved(T fromItem, T newCurrentItem);
}
