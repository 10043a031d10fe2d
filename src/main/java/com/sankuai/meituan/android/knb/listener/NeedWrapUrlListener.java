package com.sankuai.meituan.android.knb.listener;

/**
 * Says whether a URL about to load gets the app's analyze parameters added.
 */
public interface NeedWrapUrlListener {
    boolean needWrapUrl(String url);
}
