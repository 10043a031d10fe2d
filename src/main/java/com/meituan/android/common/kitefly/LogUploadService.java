/*
 * Declares the retrofit POST of a report payload to the relative path api/log; the header only
 * states gzip encoding, so the body must already be compressed.
 */
package com.meituan.android.common.kitefly;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;

/**
 * The report endpoint: a gzip-compressed JSON array of records.
 */
interface LogUploadService {

    @Headers({"Content-Encoding: gzip"})
    @POST("api/log")
    Call<ReportResponse> postLogData(@Body RequestBody body);
}
