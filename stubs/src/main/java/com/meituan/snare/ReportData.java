// Stand-in for the snare crash SDK's crash record: the stack text, a unique id, the type and time.
package com.meituan.snare;

public class ReportData {
    private final String log;
    private final String guid;
    private final int type;
    private final long ts;

    public ReportData(String log, String guid, int type, long ts) {
        this.log = log;
        this.guid = guid;
        this.type = type;
        this.ts = ts;
    }

    public String getLog() {
        return log;
    }

    public String getGuid() {
        return guid;
    }

    /** 1 Java, 2 native, 3 ANR */
    public int getType() {
        return type;
    }

    public long getTs() {
        return ts;
    }
}
