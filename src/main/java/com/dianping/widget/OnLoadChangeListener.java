package com.dianping.widget;

/**
 * Hears the load of a network image: start, success with the bitmap, failure.
 */
public interface OnLoadChangeListener extends com.dianping.imagemanager.utils.OnLoadChangeListener {
}
