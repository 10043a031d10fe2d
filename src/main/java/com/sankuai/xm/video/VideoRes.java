/*
 * Result codes that callbacks and upload results use for success and failure.
 */
package com.sankuai.xm.video;

public class VideoRes {
    /**
     * 成功
     */
    public static final int RES_SUCCESS = 0;
    /**
     * 失败
     */
    public static final int RES_FAIL = 1;
}
