/*
 * Lazily builds one EPassportApi outside dependency injection, with its own OkHttpClient and
 * Retrofit. Unlike the Dagger module, it fixes the base URL to the release address, so setBetaEnv
 * has no effect here. The first call needs EPassportSDK to already hold a context, because an
 * interceptor is built from it.
 */
package com.meituan.epassport.network;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.interceptor.EPassportInterceptor;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.EpassportPrint;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {


  public static final String API_BASE_URL = RestfulApiModule.RELEASE_URL;

  private static OkHttpClient mOkHttpClient;
  /**
   * The field is volatile so that the double-checked lock publishes a fully created proxy to other
   * threads.
   */
  private static volatile EPassportApi ePassportApi;

  public static EPassportApi getEpassportAPI() {
    if (ePassportApi == null) {
      synchronized (RetrofitHelper.class) {
        if (ePassportApi == null) {
          // The client must exist before getRetrofit reads mOkHttpClient. Both run once, under the
          // class lock.
          initOkHttpClient();
          ePassportApi = getRetrofit().create(EPassportApi.class);
        }
      }
    }
    return ePassportApi;
  }

  private static void initOkHttpClient() {
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    // The logger is always installed, but outside debug builds it is set to NONE and logs nothing.
    httpLoggingInterceptor.setLevel(EpassportPrint.LOG_DEBUG ? HttpLoggingInterceptor.Level.BODY
        : HttpLoggingInterceptor.Level.NONE);
    mOkHttpClient = new OkHttpClient.Builder()
        .addInterceptor(new BizHostInterceptor())
        .addInterceptor(new EPassportInterceptor(EPassportSDK.getInstance().getContext()))
        .addInterceptor(httpLoggingInterceptor)
        .retryOnConnectionFailure(true)
        .connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS).build();

  }

  private static Retrofit getRetrofit() {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(API_BASE_URL)
        .client(mOkHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build();
    return retrofit;
  }

}
