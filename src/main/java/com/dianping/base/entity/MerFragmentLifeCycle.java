package com.dianping.base.entity;

/**
 * A tab fragment that hears when its tab is shown (fragmentResume) and left (fragmentPause).
 */
public interface MerFragmentLifeCycle {

    void fragmentResume();

    void fragmentPause();
}
