// Stand-in for the metrics SDK's traffic record: one request's URL and bytes.
package com.meituan.metrics.traffic;

public class TrafficRecord {
    private final String url;
    private final long upBytes;
    private final long downBytes;
    private final long ts;

    public TrafficRecord(String url, long upBytes, long downBytes) {
        this.url = url;
        this.upBytes = upBytes;
        this.downBytes = downBytes;
        this.ts = System.currentTimeMillis();
    }

    public String getUrl() {
        return url;
    }

    public long getUpBytes() {
        return upBytes;
    }

    public long getDownBytes() {
        return downBytes;
    }

    @Override
    public String toString() {
        return "TrafficRecord{up=" + upBytes + ", down=" + downBytes + ", ts=" + ts + "}";
    }
}
