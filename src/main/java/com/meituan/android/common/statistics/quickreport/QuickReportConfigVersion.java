package com.meituan.android.common.statistics.quickreport;

import com.google.gson.JsonElement;

/**
 * Answer of the config-version request: code, message and data {configVersion, url, fileName}.
 */
public class QuickReportConfigVersion {
    public int code;
    public String msg;
    public JsonElement data;
}
