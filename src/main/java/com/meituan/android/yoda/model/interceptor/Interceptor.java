/*
 * Provides one interceptor that plugs into three HTTP stacks: OkHttp, the retrofit2 Interceptor in
 * com.sankuai, and the nvnetwork RxInterceptor. Each intercept call hands its chain to
 * InterceptorHandler together with the same InjectedData. The Builder is the only way to create an
 * instance, and its add methods fill that data's header, query and body maps. The maps are read on
 * every request, so one built interceptor adds the same parameters to all the requests it sees.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

/**
 * 通过interceptor往请求里动态加入定制化参数（header、query、body）
 */
public final class Interceptor implements com.squareup.okhttp.Interceptor,
        com.sankuai.meituan.retrofit2.Interceptor, RxInterceptor {

    /**
     * Shared by all three intercept methods. The Builder writes into it directly and the helper
     * classes only read it.
     */
    private InterceptorHandler.InjectedData mInjectedData = new InterceptorHandler.InjectedData();

    private Interceptor() {
    }

    @Override
    public RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.inject(chain, mInjectedData);
    }

    @Override
    public Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.inject(chain, mInjectedData);
    }

    @Override
    public Observable<com.dianping.nvnetwork.Response> intercept(RxInterceptor.RxChain chain) {
        return InterceptorHandler.inject(chain, mInjectedData);
    }

    /**
     * Collects parameters into a single Interceptor created up front. When a key is added twice,
     * the later value replaces the earlier one.
     */
    public static class Builder {
        Interceptor interceptor;

        public Builder() {
            interceptor = new Interceptor();
        }

        /**
         * Header keys and values pass through the overridden put in InjectedData, so they reach
         * the map only in the form returned by Utils.safeHeaderValue.
         */
        public Builder addHeaderParam(String key, String value) {
            interceptor.mInjectedData.headerParamMap.put(key, value);
            return this;
        }

        public Builder addHeaderParam(Map<String, String> headerParamsMap) {
            interceptor.mInjectedData.headerParamMap.putAll(headerParamsMap);
            return this;
        }

        public Builder addQueryParam(String key, String value) {
            interceptor.mInjectedData.queryParamMap.put(key, value);
            return this;
        }

        public Builder addQueryParam(Map<String, String> queryParamsMap) {
            interceptor.mInjectedData.queryParamMap.putAll(queryParamsMap);
            return this;
        }

        public Builder addBodyParam(String key, String value) {
            interceptor.mInjectedData.bodyParamsMap.put(key, value);
            return this;
        }

        public Builder addBodyParam(Map<String, String> paramsMap) {
            interceptor.mInjectedData.bodyParamsMap.putAll(paramsMap);
            return this;
        }

        /**
         * Returns the same instance the builder has been filling. Calling add methods after build
         * still changes an interceptor that is already in use.
         */
        public Interceptor build() {
            return interceptor;
        }
    }
}
