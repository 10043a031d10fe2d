/*
 * Receives the name, total cost and prepare cost of each finished stage.
 */
package com.dianping.picassocontroller.monitor;

/** 时间打点 */
public interface AnchorHook {
    void onAnchor(String name, int cost, long prepareCost);
}
