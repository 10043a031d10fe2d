package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Streaming;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.List;

/**
 * The requests of the offline layer, each to a full URL.
 */
interface Api {

    @Streaming
    @GET
    Call<ResponseBody> load(@Url String url);

    @GET
    Call<NetResult.OffBundleResult> getOffBundle(@Url String url);

    @GET
    Call<List<ServiceConfig>> getServiceConfig(@Url String url);
}
