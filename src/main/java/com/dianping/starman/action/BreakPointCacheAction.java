package com.dianping.starman.action;

import com.dianping.starman.breakpoint.BreakPointModel;

/**
 * Where the resume points of unfinished downloads are kept.
 */
public interface BreakPointCacheAction {

    void update(BreakPointModel value);

    BreakPointModel get(String key);

    void remove(String key);
}
