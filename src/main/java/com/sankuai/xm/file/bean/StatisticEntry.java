package com.sankuai.xm.file.bean;

/**
 * Figures gathered while one transfer task runs, read by the upload log. Times are in
 * milliseconds; bizCode is 0 or a FileError code, httpCode the last HTTP status or error code.
 */
public class StatisticEntry {
    public long taskStartTime;
    public long taskEndTime;
    // time spent getting the download url
    public long getUrlTime;
    // bytes already in the cache when the download started
    public long startSize;
    public int httpCode;
    public int bizCode;
    public String msg = "";
}
