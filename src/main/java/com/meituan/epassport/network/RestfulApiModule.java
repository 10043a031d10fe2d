/*
 * Dagger module that builds a chain of singletons: an OkHttpClient with the auth interceptors, a
 * Retrofit bound to that client and to the current URL, and the EPassportApi proxy created from
 * that Retrofit. The base URL is a mutable static, so setBetaEnv must run before the Retrofit
 * singleton is first provided. A later switch does not reach a Retrofit that is already built.
 */
package com.meituan.epassport.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.interceptor.EPassportInterceptor;
import com.meituan.epassport.network.restfulapi.EPassportApi;
import com.meituan.epassport.utils.EpassportPrint;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class RestfulApiModule {

  private static String URL = "https://auth-service.example";
  public static final String BETA_URL = "http://beta.auth-service.example";
  public static final String DEV_URL = "http://dev.auth-service.example";
  public static final String RELEASE_URL = "https://auth-service.example";

  /**
   * When isBetaEnv is true, URL becomes DEV_URL; when it is false, URL becomes RELEASE_URL. Only
   * Retrofit instances built afterwards see the change.
   */
  public static void setBetaEnv(boolean isBetaEnv) {
    if (isBetaEnv) {
      URL = DEV_URL;
    } else {
      URL = RELEASE_URL;
    }
  }

  @Provides
  @Singleton
  OkHttpClient provideOkHttpClient(Context context) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Application interceptors run in the order they are added. The host interceptor therefore
    // sees each request first, and the logger, when present, logs what both earlier interceptors
    // produced.
    builder.addInterceptor(new BizHostInterceptor())
      .addInterceptor(new EPassportInterceptor(context));
    if (EpassportPrint.LOG_DEBUG) {
      builder.addInterceptor(loggingInterceptor);
    }
    // Connect and read timeouts are both 60 seconds, and the write timeout stays at the OkHttp
    // default.
    builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
        .readTimeout(60000, TimeUnit.MILLISECONDS);
    return builder.build();
  }

  @Provides
  @Singleton
  Retrofit provideRestAdapter(OkHttpClient okHttpClient) {
    // Lenient Gson accepts loosely formed JSON in responses instead of failing the parse.
    Gson gson = new GsonBuilder()
        .setLenient().create();

    Retrofit.Builder builder = new Retrofit.Builder();
    builder.client(okHttpClient)
        .baseUrl(URL)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson));

    return builder.build();
  }

  @Provides
  @Singleton
  EPassportApi provideAccApiService(Retrofit retrofit) {
    return retrofit.create(EPassportApi.class);
  }

}
