/*
 * Holds one lazily built Retrofit client and offers POST and PUT calls that return RealResponse,
 * with the request URL given on each call. The call factory is chosen once, when the instance is
 * built: the one passed to setCallFactory if it is set by then, otherwise StatisticsCallFactory. A
 * factory set later takes effect only after release clears the instance, so that the next
 * getInstance builds a new client.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class StatisticsApiRetrofit {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatisticsApiRetrofit sInstance;
    private static RawCall.Factory externalFactory = null;
    private Retrofit retrofit ;
    private StatisticsApiRetrofit(){
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api-unionid.example/unionid/")
                .callFactory(externalFactory != null ? externalFactory : StatisticsCallFactory.getInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static StatisticsApiRetrofit getInstance(){
        if (sInstance ==null){
            synchronized (StatisticsApiRetrofit.class){
               if (sInstance ==null){
                   sInstance = new StatisticsApiRetrofit();
               }
            }
        }
        return sInstance;
    }

    public Call<RealResponse> postData(@Url String url, @Body RequestBody requestBody) {
        // A new service proxy is created on each call, and the passed url is used in place of, or
        // resolved against, the base URL, following Retrofit's @Url handling.
        return retrofit.create(ReportApiRetrofitService.class)
                .postData(url,requestBody);
    }


    public Call<RealResponse> putData(@Url String url,
                                      @Body RequestBody requestBody) {
        return retrofit.create(ReportApiRetrofitService.class)
                .putData(url,requestBody);
    }


    public static void setCallFactory(RawCall.Factory factory) {
        externalFactory = factory;
    }

    /**
     * Clears both the singleton and the external factory, so the next getInstance builds a client
     * with the default factory.
     */
    public static void release() {
        externalFactory = null;
        sInstance = null;
    }
}
