// Interface of the wheel picker library (android-wheel): hears the current item of a wheel change.
package com.dianping.base.widget.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
