/*
 * Sends a JSON body to a URL, retrying up to three times with waits of 2, 4 and then 8 seconds,
 * and gives back the server reply. The static request goes through the StatisticsApiRetrofit
 * singleton and stops early only on HTTP 200 with a body code of 0. The two sendRequest methods go
 * through OneIdNetworkTool.request and stop on status 200; one passes the "unionId" inside "data"
 * to an INetworkCallback, and the other returns the whole reply as a JSONObject. Each path blocks
 * the calling thread during waits, also after its last failed attempt, and reports failures to
 * LogMonitor, CatMonitorManager or AppUtil.LogReport.
 */
package com.meituan.android.common.unionid.oneid.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.unionid.oneid.cat.CatMonitorManager;
import com.meituan.android.common.unionid.oneid.monitor.LogMonitor;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OneIdNetworkHandler {
    private static final String TAG = "OneIdNetworkHandler";

    /**
     * Doubles the wait per attempt: attempt 1 gives 2^1 * 1000 = 2000 ms, attempt 2 gives 4000 ms
     * and attempt 3 gives 8000 ms.
     */
    private static long getWaitTimeExp(int retryCount)
    {
        long waitTime = ((long) Math.pow(2, retryCount) * 1000L);
        return waitTime;
    }


    public static RealResponse request(Context context, String tempUrl, String tempParams, String method)
    {
        RequestBody requestBody = RequestBodyBuilder.build(tempParams.getBytes(), "application/json;charset=UTF-8");
        Call<RealResponse> r = null;
        Response<RealResponse> mCurrentResponse = null;
        JSONObject error ;
        try
        {
            // The POST call is built first and replaced only when method equals PUT, so any other
            // method value, including null, sends a POST.
            r = StatisticsApiRetrofit.getInstance().postData(tempUrl, requestBody);
            if (OneIdNetworkTool.PUT.equals(method))
            {
                r = StatisticsApiRetrofit.getInstance().putData(tempUrl, requestBody);
            }
            int tryCount = 0;
            do {
                tryCount++;
                // execute blocks until a reply arrives or throws; a throw leaves the loop for the
                // catch below, and mCurrentResponse still holds the previous attempt's response.
                mCurrentResponse = r.execute();
                if ((mCurrentResponse != null)
                        && (200 == mCurrentResponse.code())) {
                    RealResponse realResponse = mCurrentResponse.body();
                    // A 200 whose body code is not 0, or whose body is empty, is retried like any
                    // other reply.
                    if (realResponse != null && realResponse.code == 0) {
                        break;
                    }
                }
                // A Retrofit call can be executed only once, so each retry runs a clone of it.
                r = r.clone();
                Thread.sleep(getWaitTimeExp(tryCount));
            } while (tryCount < 3);
        } catch (Throwable e) {
            error = new JSONObject();
            try {
                error.put("error",e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            LogMonitor.watch("net_exception",e.getClass().getName(),error);
            e.printStackTrace();
        }
        RealResponse result = null;
        // Success here is decided by the HTTP status alone, so after three 2xx replies that carry
        // a nonzero body code the last body is still returned; null comes back only when no
        // response arrived or its status is not 2xx.
        if ((mCurrentResponse == null)
                || (!mCurrentResponse.isSuccessful())) {
            error =new  JSONObject();
            // Stays empty when no response arrived, so the monitor event then carries an empty
            // code.
            String code = "";

            try {
                error.put("req",tempParams);
                error.put("url",tempUrl);
                error.put("network", AppUtil.getNetWorkAvailable(context));

                if (mCurrentResponse == null) {
                    error.put("response", "null");
                } else {
                    error.put("response", mCurrentResponse.errorBody());
                    code = "httpCode:" + mCurrentResponse.code();
                }
                LogMonitor.watch("net",code,error);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            result = mCurrentResponse.body();
        }
        return result;
    }


    /**
     * onFailuer runs when the result is empty, has no "data" object, or an exception occurs.
     */
    public void sendRequest(String url, String param, INetworkCallback callback,String method) {
        // Any exception, including a malformed reply or an interrupted sleep, ends in onFailuer
        // instead of reaching the caller.
        try {
            String result = null;
            // One Status is shared by all attempts; OneIdNetworkTool.request writes each response
            // code into it, so it keeps the last code read, or 0 if none was read.
            OneIdNetworkTool.Status status = new OneIdNetworkTool.Status();
            int retryCount = 3;
            int tryCount = 0;
            do{
                tryCount++;
                // request logs and swallows errors that occur after connecting and then returns an
                // empty string, so such a failed attempt shows up as a non-200 status rather than
                // an exception.
                result = OneIdNetworkTool.request(url, param, status,method);
                if (status.mCode == 200) {
                    break;
                } else {
                    long waitTime = getWaitTimeExp(tryCount);
                    Thread.sleep(waitTime);
                    if (status.mCode == 200) {
                        break;
                    }
                }

            }while(tryCount < retryCount);

            if (!TextUtils.isEmpty(result)) {
                JSONObject responseData = new JSONObject(result);
                JSONObject data = null;
                // getJSONObject throws if "data" is not an object, and getString below throws if
                // "unionId" is missing; both reach the catch and call onFailuer.
                if(responseData.has("data")){
                    data = responseData.getJSONObject("data");
                }
                if (data != null) {
                    String oneId = data.getString("unionId");
                    callback.onSuccess(oneId);
                    return;
                }
            }
            callback.onFailuer();
        } catch (Exception e) {
            Log.e("OneIdNetworkHandler", "sendRequest: ", e);
            callback.onFailuer();
        }
    }

    public JSONObject sendRequest(Context context, String url, String params, String method){
        try{
            String result = null;
            OneIdNetworkTool.Status status = new OneIdNetworkTool.Status();
            // The measured time covers all attempts and the waits between them, so three failed
            // attempts add at least 2 + 4 + 8 = 14 seconds.
            long beginTime = System.currentTimeMillis();
            int retryCount = 3;
            int tryCount = 0;
            do {
                tryCount++;
                result = OneIdNetworkTool.request(url, params,
                        status, method);
                if (status.mCode == 200) {
                    break;
                } else {
                    long waitTime = getWaitTimeExp(tryCount);
                    Thread.sleep(waitTime);
                    if (status.mCode == 200) {
                        break;
                    }
                }

            } while (tryCount < retryCount);
            long endTime = System.currentTimeMillis();
            long time = endTime - beginTime;
            // Any status other than 200, including another 2xx, counts as a failure here and is
            // reported with the request and reply lengths.
            if (status.mCode != 200) {
                CatMonitorManager
                        .getInstance()
                        .startService(
                                url,
                                status.mCode,
                                params == null ? 0 : params.length(),
                                result == null ? 0 : result
                                        .length(), time);
                AppUtil.LogReport(
                        OneIdNetworkHandler.class,
                        "http response error, code is: "
                                + status.mCode
                                + ", "
                                + (result == null ? ", response is null"
                                : (result + ", "
                                + "url: " + (url == null ? "url is null" : url)
                                + ", network: " + (context == null ? "context is null" : AppUtil.getNetWorkAvailable(context)))));
                AppUtil.LogReport(
                        OneIdNetworkHandler.class,
                        "http req: " + (params == null ? "params is null" : params));
            }
            // A non-empty reply is parsed and returned even when the status was not 200; a reply
            // that is not valid JSON throws here and yields null.
            if (!TextUtils.isEmpty(result)) {
                return new JSONObject(result);
            } else {
                AppUtil.LogReport(
                        OneIdNetworkHandler.class,
                        "response is empty, http req: " + (params == null ? "params is null" : params));
                AppUtil.LogReport(
                        OneIdNetworkHandler.class,
                        "response is empty, code is: "
                                + status.mCode
                                + ", "
                                + (result == null ? ", response is null"
                                : (result + ", "
                                + "url: " + (url == null ? "url is null" : url)
                                + ", network: " + (context == null ? "context is null" : AppUtil.getNetWorkAvailable(context)))));

            }
        }catch (Exception e){
            Log.e(TAG, "sendRequest: ", e);
        }
        // Reached on an empty reply or after any exception.
        return null;
    }



    /**
     * Receives the result of the callback form of sendRequest: the unionId string on success, or a
     * call to onFailuer otherwise.
     */
    public interface INetworkCallback{
        void onSuccess(String oneId);
        void onFailuer();
    }
}
