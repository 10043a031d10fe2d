/*
 * Picks HTTP connect and read timeouts in milliseconds for the current network kind. The
 * constructor maps a NetMonitor type code to one of the private TIME_* profiles, and each getter
 * looks that profile up in the static httpTime table, falling back to its default entry; the
 * overloads taking retryCount scale that base value. The table is shared by every instance and
 * filled once in the static initializer.
 */
package com.sankuai.xm.base.util.net;

public class HttpTimeSelector {
    private static final String TAG = HttpTimeSelector.class.getSimpleName();

    private static final int FIVE_SECONDS = 5 * 1000;
    private static final int TEN_SECONDS = FIVE_SECONDS * 2;
    private static final int TWENTY_SECONDS = TEN_SECONDS * 2;
    private static final int THIRTY_SECONDS = 30 * 1000;

    private static final int TIME_WIFI = 0x15;
    private static final int TIME_3_4_G = 0x16;
    private static final int TIME_2_G = 0x17;
    private static final int TIME_UNKOWN = 0x18;

    static class Time {
        final int connTime;
        final int readTime;

        public Time(int connTime, int readTime) {
            this.connTime = connTime;
            this.readTime = readTime;
        }
    }

    static class HttpTime {
        Time timeWifi;
        Time time3_4_G;
        Time time2_G;
        Time timeDefault;
    }

    private static HttpTime httpTime;

    // 给WIFI/3_4_G/2_G/UNKOWN 设置默认值
    static {
        httpTime = new HttpTime();
        // Base values, the same for connect and read: TIME_WIFI 5000, TIME_3_4_G 10000, TIME_2_G
        // 20000, any other type 10000.
        httpTime.timeWifi = new Time(FIVE_SECONDS, FIVE_SECONDS);
        httpTime.time3_4_G = new Time(TEN_SECONDS, TEN_SECONDS);
        httpTime.time2_G = new Time(TWENTY_SECONDS, TWENTY_SECONDS);
        httpTime.timeDefault = new Time(TEN_SECONDS, TEN_SECONDS);
    }

    private int curType = TIME_UNKOWN;

    public HttpTimeSelector() {
        int netType = NetMonitor.getNetType();
        // network type codes as reported by NetMonitor
        switch (netType) {
            case 1:
                curType = TIME_WIFI;
                break;
            case 3:
            case 4:
                curType = TIME_3_4_G;
                break;
            case 2:
                curType = TIME_2_G;
                break;
            default:
                curType = TIME_UNKOWN;
                break;
        }
    }

    /**
     * Expects one of the TIME_* values (0x15 to 0x18), not a NetMonitor code; a code such as 1
     * matches no case in the getters and so gets the 10000 default.
     */
    public HttpTimeSelector(int curType) {
        this.curType = curType;
    }

    public int getConnectTime() {
        // Starting from the default means an unknown or unexpected curType still returns 10000.
        int connTime = httpTime.timeDefault.connTime;
        switch (curType) {
            case TIME_WIFI:
                connTime = httpTime.timeWifi.connTime;
                break;
            case TIME_3_4_G:
                connTime = httpTime.time3_4_G.connTime;
                break;
            case TIME_2_G:
                connTime = httpTime.time2_G.connTime;
                break;
            default:
                break;
        }
        return connTime;
    }

    public int getReadTime() {
        int readTime = httpTime.timeDefault.readTime;
        switch (curType) {
            case TIME_WIFI:
                readTime = httpTime.timeWifi.readTime;
                break;
            case TIME_3_4_G:
                readTime = httpTime.time3_4_G.readTime;
                break;
            case TIME_2_G:
                readTime = httpTime.time2_G.readTime;
                break;
            default:
                break;
        }
        return readTime;
    }

    /**
     * 获取对应网络环境下的消息超时时间
     * @param retryCount 表示获取第几次重试的超时时间
     */
    public int getReadTime(int retryCount) {
        int readTime = getReadTime();
        switch (curType) {
            case TIME_3_4_G:
            case TIME_WIFI:
                // Linear growth to base times (retryCount + 1): TIME_WIFI with retryCount 2 gives
                // 5000 + 2 * 5000 = 15000, and retryCount 0 gives the base.
                readTime += retryCount*readTime;
                break;
            case TIME_2_G:
                // For TIME_2_G the base is tripled whatever retryCount is: 20000 + 2 * 20000 =
                // 60000.
                readTime += 2 * readTime;
                break;
            // TIME_UNKOWN keeps the 10000 default for every retry.
            default:
                break;
        }
        return readTime;
    }

    /**
     * 获取对应网络环境下的连接超时时间
     * @param retryCount 表示获取第几次重试的超时时间
     */
    public int getConnectTime(int retryCount) {
        int connectTime = getConnectTime();
        switch (curType) {
            case TIME_3_4_G:
            case TIME_WIFI:
                // Same scaling as the read timeout: TIME_3_4_G with retryCount 1 gives 10000 +
                // 10000 = 20000.
                connectTime += retryCount*connectTime;
                break;
            case TIME_2_G:
                connectTime += 2 * connectTime;
                break;
            default:
                break;
        }
        return connectTime;
    }
}
