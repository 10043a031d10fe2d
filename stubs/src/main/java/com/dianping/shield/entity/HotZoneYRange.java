// Stand-in for the Shield framework's hot zone: a band of the list, from startY to endY in pixels.
package com.dianping.shield.entity;

public class HotZoneYRange {

    public int startY;
    public int endY;

    public HotZoneYRange(int startY, int endY) {
        this.startY = startY;
        this.endY = endY;
    }
}
