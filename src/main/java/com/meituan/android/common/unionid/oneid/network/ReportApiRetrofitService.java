/*
 * Declares the two calls of the OneId report service for the Retrofit-style client: the same
 * request body sent by POST or by PUT to a URL the caller passes whole through @Url, with the
 * answer parsed into a RealResponse.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Url;

/**
 * The OneId report endpoints; the caller gives the full URL.
 */
public interface ReportApiRetrofitService {

    @POST
    Call<RealResponse> postData(@Url String url, @Body RequestBody requestBody);

    @PUT
    Call<RealResponse> putData(@Url String url, @Body RequestBody requestBody);
}
