package com.meituan.android.common.kitefly;

/**
 * Body of the report server's answer; status 200 means every record was taken.
 */
class ReportResponse {
    int status;
    String message;
}
