package com.sankuai.xm.monitor;

/**
 * A named step of a timed event; MonitorUtils records when each stage was reached.
 */
public class AsyncStage {
    private final String mName;

    public AsyncStage(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
