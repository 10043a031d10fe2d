package com.dianping.videoview.utils.buffermonitor;

/**
 * The same callback as {@link Monitor.TimeOutCallback}, for code naming it from this package.
 */
public interface TimeOutCallback extends Monitor.TimeOutCallback {
}
