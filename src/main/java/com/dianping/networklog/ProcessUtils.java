package com.dianping.networklog;

/**
 * The process helpers of com.sankuai.common.utils, for the network layer.
 */
public class ProcessUtils extends com.sankuai.common.utils.ProcessUtils {
}
