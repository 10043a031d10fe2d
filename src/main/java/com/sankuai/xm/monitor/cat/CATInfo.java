/*
 * One request's metrics, filled by the caller and passed to BaseCATMonitorService.pv3, which
 * strips the scheme from url and derives the reported code from code and httpCode.
 */
package com.sankuai.xm.monitor.cat;

public class CATInfo {

    private static final int HTTP_CODE_DEFAULT = 200;

    //请求url
    public String url;
    public int code;
    /**
     * With the default 200, getCatCode reports code + 1000.
     */
    public int httpCode = HTTP_CODE_DEFAULT;
    public int requestSize;
    public int responseSize;
    public int responseTime;

    @Override
    public String toString() {
        return "CATInfo{" +
                "url='" + url + '\'' +
                ", code=" + code +
                ", httpCode=" + httpCode +
                ", requestSize=" + requestSize +
                ", responseSize=" + responseSize +
                ", responseTime=" + responseTime +
                '}';
    }
}
