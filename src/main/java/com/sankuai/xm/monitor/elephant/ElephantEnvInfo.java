/*
 * Device and app details attached to reports, such as the fields ErrorReportTask puts into its
 * payload.
 */
package com.sankuai.xm.monitor.elephant;

public class ElephantEnvInfo {
    public String deviceId;
    public String platformType="Android";
    public String deviceModel;
    public String manufacturer;
    public String appVersion;
    public String sdkVersion;
    public String appName;
    public short  appId;
    public long uid;
}
