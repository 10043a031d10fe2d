// Stand-in for the Shield feature interface: how far a page container's list is scrolled.
package com.dianping.shield.feature;

public interface PositionInfoInterface {

    /** The list's vertical scroll offset in pixels. */
    int getScrollY();
}
