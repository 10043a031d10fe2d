package com.sankuai.xm.monitor;

/**
 * Where a timed event is reported.
 */
public enum MonitorType {
    ELEPHANT, CAT
}
