package com.dianping.picassocontroller.monitor;

/**
 * Receives the exceptions a host's script throws.
 */
public interface ExceptionCatcher {

    void onException(Exception exception);
}
