package com.sankuai.xm.monitor.elephant;

/**
 * Constants of the SDK's reporting.
 */
public class LRConst {
    /**
     * The SDK version sent with each sign-in: 3.2.25 as 30225.
     */
    public static final int SDK_VERSION = 30225;
}
