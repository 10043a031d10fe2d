/*
 * Routes each stack's chain to a matching helper: OkHttpInterceptor, MTRetrofitInterceptor or
 * NVInterceptor. It also defines InjectedData, which holds the parameters to add. Each inject call
 * creates a new helper because the helpers keep the current request in instance fields. A new
 * helper per call means two requests never share those fields.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.yoda.util.Utils;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

// 负责框架工作的具体内容
final class InterceptorHandler {

    private InterceptorHandler() {
        //disable constructor
    }

    static Response inject(
            com.squareup.okhttp.Interceptor.Chain chain,
            InjectedData injectedData) throws IOException {
        return new OkHttpInterceptor().inject(chain, injectedData);
    }

    static RawResponse inject(
            com.sankuai.meituan.retrofit2.Interceptor.Chain chain,
            InjectedData injectedData) throws IOException {
        return new MTRetrofitInterceptor().inject(chain, injectedData);
    }

    static Observable<com.dianping.nvnetwork.Response> inject(
            RxInterceptor.RxChain chain,
            InjectedData injectedData) {
        return new NVInterceptor().inject(chain, injectedData);
    }

    /**
     * Holds the header, query and body parameters that are added to every intercepted request.
     * Insertion order is not kept, so the order in which parameters are added to a request follows
     * HashMap iteration.
     */
    static class InjectedData {
        @SuppressWarnings("serial")
        HashMap<String, String> headerParamMap = new HashMap<String, String>() {
            // Every header key and value is passed through Utils.safeHeaderValue before it is
            // stored, so the map only ever holds the results of that call.
            @Override
            public String put(String key, String value) {
                return super.put(Utils.safeHeaderValue(key), Utils.safeHeaderValue(value));
            }

            // HashMap.putAll does not go through put. The override loops over the entries so that
            // values added in bulk get the same treatment as values added one at a time.
            @Override
            public void putAll(Map<? extends String, ? extends String> m) {
                for (Map.Entry<? extends String, ? extends String> entry : m.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
            }
        };
        HashMap<String, String> queryParamMap = new HashMap<>();
        HashMap<String, String> bodyParamsMap = new HashMap<>();
    }
}
