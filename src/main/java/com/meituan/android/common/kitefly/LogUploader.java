/*
 * Sends a content string to the report service as a gzip-compressed body and turns the outcome
 * into an UploaderResult holding a success flag and the compressed byte count. The Retrofit
 * service is built lazily on the first upload, using the supplied call factory or a URL-connection
 * one. An interceptor redirects requests to a mock host when KiteFly.isMock is set. Client errors
 * other than 413 are retried up to the retry count, and each attempt that is not fully successful
 * sleeps first, so one call can block its thread for close to a minute.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.Logw;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.zip.GZIPOutputStream;

class LogUploader {

    private static final String BASEURL = "https://report.example/";
    private Context mContext;
    /**
     * Optional transport; when null, a URL-connection factory is used.
     */
    private RawCall.Factory mFactory;
    /**
     * Built on the first upload and reused after that; the constructor does not create it.
     */
    private LogUploadService mRetrofitService;

    LogUploader(Context context, RawCall.Factory factory) {
        this.mContext = context;
        this.mFactory = factory;
    }

    private LogUploadService obtainService() {
        RawCall.Factory factory;
        if (mFactory == null) {
            factory = UrlConnectionCallFactory.create();
        } else {
            factory = mFactory;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .callFactory(factory)
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new Interceptor() {
                    @Override
                    public RawResponse intercept(Chain chain) throws IOException {
                        // If the rewrite fails for any reason, the original request is sent
                        // unchanged.
                        Request request = null;
                        try {
                            request = chain.request();
                            if (KiteFly.isMock) {
                                String httpUrl = request.url();
                                URI uri = new URI(httpUrl);
                                // Keeps the path and query but moves the request to the mock host
                                // over plain http, passing the original host and scheme in
                                // headers.
                                HttpUrl.Builder mockHttpUrlBuilder = new HttpUrl.Builder()
                                        .scheme("http")
                                        .host("appmock.example")
                                        .encodedPath(uri.getRawPath())
                                        .query(uri.getRawQuery());

                                Request.Builder mockBuilder = request.newBuilder()
                                        .url(mockHttpUrlBuilder.build().toString())
                                        .addHeader("MKOriginHost", uri.getHost())
                                        .addHeader("MKScheme", uri.getScheme())
                                        .addHeader("MKTunnelType", "http")
                                        .addHeader("MKAppID", "10");

                                String uuid = GetUUID.getInstance().getUUID(mContext);
                                if (!TextUtils.isEmpty(uuid)) {
                                    mockBuilder.addHeader("mkunionid", uuid);
                                }
                                request = mockBuilder.build();
                            }
                        } catch (Throwable ignored) {
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return retrofit.create(LogUploadService.class);
    }

    UploaderResult triggerNetOpt(String str) {
        // Null or empty input returns null, which callers treat as a failed upload.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        //本地gzip压缩
        byte[] bytesMid = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(baos);
            gzip.write(str.getBytes("UTF-8"));
            gzip.flush();
            // Closing the gzip stream before toByteArray writes its trailer, so the bytes form a
            // complete gzip stream.
            gzip.close();
            baos.close();
            bytesMid = baos.toByteArray();
        } catch (Throwable e) {
            Logw.e("FLY_DEBUG", "LogUploader triggerNetOpt", e);
        } finally {
            try {
                baos.close();
                if (gzip != null) {
                    gzip.close();
                }
            } catch (IOException e) {
                Logw.e("FLY_DEBUG", "LogUploader triggerNetOpt", e);
            }
        }
        if (bytesMid == null) {
            return null;
        }
        RequestBody body = RequestBodyBuilder.build(bytesMid, "application/octet-stream");
        // Traffic is the compressed body size, not the length of the original string.
        long traffic = body.contentLength();
        if (mRetrofitService == null) {
            mRetrofitService = obtainService();
        }
        Call<ReportResponse> call = mRetrofitService.postLogData(body);
        if (call != null) {
            // With 3 tries against a 404, attempt 1 decrements to 2 and retries after 500 ms,
            // attempt 2 decrements to 1 and retries after 5000 ms, and attempt 3 decrements to 0,
            // stops, sleeps 50000 ms and returns isResult false.
            int retryTimes = obtainRetryTimes();
            int httpCode = -1;
            int statusCode = -1;
            while (true) {
                // The count before this attempt's decrement; the finally block uses it to choose
                // the wait.
                int currentTimes = retryTimes;
                boolean isSussece;
                try {
                    // A call can be executed only once, so each attempt runs a fresh clone.
                    call = call.clone();
                    Response<ReportResponse> response = call.execute();
                    if (response == null) {
                        return null;
                    }
                    httpCode = response.code();
                    Logw.d("FLY_DEBUG", "loguploader url:" + response.url());
                    Logw.d("FLY_DEBUG", "loguploader httpCode:" + httpCode);
                    Logw.d("FLY_DEBUG", "loguploader message:" + response.message());

                    // HTTP 200 counts as success whatever the status in the body; that status only
                    // decides whether a wait follows.
                    if (httpCode == 200) {
                        if (response.body() == null) {
                            return null;
                        }
                        ReportResponse reportResponse = response.body();
                        statusCode = reportResponse.status;
                        Logw.d("FLY_DEBUG", "loguploader statusCode:" + statusCode);
                        isSussece = true;
                    } else if (httpCode < 500 && httpCode != 413) {
                        isSussece = false;
                        retryTimes--;
                        if (retryTimes > 0) {
                            continue;
                        }
                    } else {
                        isSussece = false;
                    }
                } catch (Throwable e) {
                    // Network or parsing errors return null, after the wait in finally.
                    return null;
                } finally {
                    // 未完全成功时，按本次的剩余次数等待
                    if (httpCode != 200 || statusCode != 200) {
                        // httpCode and statusCode start at -1, so an exception before any response
                        // also triggers a wait.
                        sleepForNext(currentTimes);
                    }
                }
                UploaderResult uploaderResult = new UploaderResult();
                uploaderResult.isResult = isSussece;
                uploaderResult.traffic = traffic;
                return uploaderResult;
            }
        }
        return null;
    }

    private int obtainRetryTimes() {
        return retryTimes();
    }

    /**
     * Maps remaining tries to a wait: 3 gives 500 ms, 2 gives 5000 ms, 1 gives 50000 ms, and any
     * other value gives retryDuration's 60000 ms. An interrupt ends the wait early and is only
     * printed.
     */
    private void sleepForNext(int time) {
        try {
            long gap = retryDuration();
            switch (time) {
                case 1:
                    gap = 50000;
                    break;
                case 2:
                    gap = 5000;
                    break;
                case 3:
                    gap = 500;
                    break;
            }
            Thread.sleep(gap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int retryTimes() {
        return 3;
    }

    private long retryDuration() {
        return 60000;
    }


}
