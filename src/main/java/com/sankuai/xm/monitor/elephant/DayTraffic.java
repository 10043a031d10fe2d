/*
 * Holds one day's traffic totals split into Wi-Fi and mobile parts, with a helper that sums both
 * parts.
 */
package com.sankuai.xm.monitor.elephant;

public class DayTraffic {
    public static class Traffic {
        public long totleSize;
        public long downloadSize;
        public long uploadSize;

        @Override
        public String toString() {
            return "Traffic{" +
                    "totleSize=" + totleSize +
                    ", downloadSize=" + downloadSize +
                    ", uploadSize=" + uploadSize +
                    '}';
        }
    }

    public Traffic wifiTraffic;

    public Traffic mobileTraffic;

    /**
     * Sums the totleSize of both parts; a null part counts as 0, so a new empty object returns 0.
     */
    public long getTotleSize() {
        long size = 0;
        if (wifiTraffic != null) size += wifiTraffic.totleSize;
        if (mobileTraffic != null) size += mobileTraffic.totleSize;
        return size;
    }

    public String date;

    public DayTraffic() {
    }

    /**
     * Copies references, so the new object shares the same Traffic instances with d, and a change
     * made through one is seen through the other.
     */
    public DayTraffic(DayTraffic d) {
        this.date = d.date;
        this.wifiTraffic = d.wifiTraffic;
        this.mobileTraffic = d.mobileTraffic;
    }

    @Override
    public String toString() {
        return "DayTraffic{" +
                "wifiTraffic=" + wifiTraffic +
                ", mobileTraffic=" + mobileTraffic +
                ", date='" + date + '\'' +
                '}';
    }
}
