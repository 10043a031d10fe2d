package com.sankuai.xm.base;

/**
 * Statistics of the heartbeat detectors; it tracks the app state like the others.
 */
public class HeartBeatStatisticsContext extends BaseStatisticsContext {
}
