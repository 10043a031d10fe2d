/*
 * Builds service proxies. Each call to an interface method turns its annotations and arguments
 * into a Request at once and returns a ServiceCall that runs the request later. Executing that
 * call walks the interceptors in order through InterceptorChain, ends at the call factory's
 * RawCall, then converts a 2xx body with the first converter factory that accepts the type. The
 * converter and interceptor lists are fixed when build runs. ServiceCall and InterceptorChain
 * share a raw-call holder and a canceled flag, so cancel can reach a request in flight, and
 * enqueue runs execute on a shared pool and reports on the main thread.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HEAD;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.PATCH;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns an annotated interface into calls: each method builds a Request from its annotations and
 * arguments, runs it through the interceptors and the call factory, and converts the body.
 */
public final class Retrofit {
    /**
     * Shared by every instance for enqueue; a cached pool adds threads as concurrent calls need
     * them and reuses idle ones.
     */
    private static final ExecutorService CALL_EXECUTOR = Executors.newCachedThreadPool();

    private final String baseUrl;
    private final RawCall.Factory callFactory;
    private final List<Converter.Factory> converterFactories;
    private final List<Interceptor> interceptors;

    private Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.callFactory = builder.callFactory;
        // Both lists are copied and wrapped, so adding to the builder after build does not change
        // this instance.
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public String baseUrl() {
        return baseUrl;
    }

    public RawCall.Factory callFactory() {
        return callFactory;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Dynamic proxies can only implement interfaces, so a class is rejected up front.
        if (!service.isInterface()) throw new IllegalArgumentException("API declarations must be interfaces.");
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods declared by Object, such as toString or hashCode, are invoked on the
                // handler itself instead of being treated as HTTP calls.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The request is built on every method call, so a bad annotation throws from the
                // proxy call itself; a method with no arguments gets an empty array because the
                // proxy passes null.
                Request request = buildRequest(method, args == null ? new Object[0] : args);
                // The method annotations travel with the call so that response converters can see
                // them.
                return new ServiceCall<>(request, responseType(method), method.getAnnotations());
            }
        });
    }

    private static Type responseType(Method method) {
        Type returnType = method.getGenericReturnType();
        // A raw return type has no type argument to convert to, so only a parameterized one is
        // accepted, and its first argument is used, e.g. User for Call<User>.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Service methods must return Call<T>: " + method);
        }
        return ((ParameterizedType) returnType).getActualTypeArguments()[0];
    }

    Request buildRequest(Method method, Object[] args) throws IOException {
        String httpMethod = null;
        String relativeUrl = null;
        // If more than one HTTP method annotation is present, whichever comes last in
        // getAnnotations sets both the method and the relative URL.
        for (Annotation a : method.getAnnotations()) {
            if (a instanceof GET) { httpMethod = "GET"; relativeUrl = ((GET) a).value(); }
            else if (a instanceof POST) { httpMethod = "POST"; relativeUrl = ((POST) a).value(); }
            else if (a instanceof PUT) { httpMethod = "PUT"; relativeUrl = ((PUT) a).value(); }
            else if (a instanceof DELETE) { httpMethod = "DELETE"; relativeUrl = ((DELETE) a).value(); }
            else if (a instanceof HEAD) { httpMethod = "HEAD"; relativeUrl = ((HEAD) a).value(); }
            else if (a instanceof PATCH) { httpMethod = "PATCH"; relativeUrl = ((PATCH) a).value(); }
        }
        if (httpMethod == null) throw new IllegalArgumentException("HTTP method annotation is required: " + method);

        Request.Builder builder = new Request.Builder().method(httpMethod);
        Headers fixedHeaders = method.getAnnotation(Headers.class);
        if (fixedHeaders != null) {
            for (String header : fixedHeaders.value()) {
                // Each entry must look like "Name: value"; both halves are trimmed, and an entry
                // with no colon, or with the colon first, is dropped.
                int colon = header.indexOf(':');
                if (colon > 0) builder.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        // Query pairs and form fields from all parameters accumulate here and are applied once
        // every parameter has been seen.
        StringBuilder query = new StringBuilder();
        List<String[]> fields = new ArrayList<>();
        RequestBody body = null;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        // Parameters are handled in declaration order, and that order matters: Path replaces
        // placeholders in whatever relativeUrl holds at that point, and a later Url parameter
        // overwrites it.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof Url) {
                    // A null Url argument becomes empty, which resolve turns into the base URL.
                    relativeUrl = arg == null ? "" : arg.toString();
                } else if (a instanceof Path) {
                    // The value is form-encoded and each "+" is then turned into "%20" so that
                    // spaces are valid in a path, e.g. "a b/c" becomes "a+b%2Fc" and then
                    // "a%20b%2Fc"; a literal plus is already "%2B" and is not affected.
                    relativeUrl = relativeUrl.replace("{" + ((Path) a).value() + "}", encode(String.valueOf(arg)).replace("+", "%20"));
                } else if (a instanceof Query) {
                    // A null value leaves the parameter out, so an optional query can be skipped
                    // by passing null.
                    if (arg != null) appendPair(query, ((Query) a).value(), arg.toString());
                } else if (a instanceof QueryMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                            // Map entries with null values are skipped, and keys are rendered with
                            // toString.
                            if (e.getValue() != null) appendPair(query, e.getKey().toString(), e.getValue().toString());
                        }
                    }
                } else if (a instanceof com.sankuai.meituan.retrofit2.http.Header) {
                    // Argument headers are added after the fixed Headers entries, so both are
                    // sent, and Request.header returns the one added last.
                    if (arg != null) builder.addHeader(((com.sankuai.meituan.retrofit2.http.Header) a).value(), arg.toString());
                } else if (a instanceof HeaderMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                            if (e.getValue() != null) builder.addHeader(e.getKey().toString(), e.getValue().toString());
                        }
                    }
                } else if (a instanceof Field) {
                    // Fields are kept in order and become a form body after the loop.
                    if (arg != null) fields.add(new String[]{((Field) a).value(), arg.toString()});
                } else if (a instanceof FieldMap) {
                    if (arg != null) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                            if (e.getValue() != null) fields.add(new String[]{e.getKey().toString(), e.getValue().toString()});
                        }
                    }
                } else if (a instanceof Body) {
                    // The declared generic type and the parameter's annotations are passed on so a
                    // converter can choose by both.
                    body = toRequestBody(arg, parameterTypes[i], parameterAnnotations[i], method.getAnnotations());
                }
            }
        }
        // A non-null Field or FieldMap value makes a form body, and that form body replaces any
        // body built from a Body argument.
        if (!fields.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] field : fields) form.add(field[0], field[1]);
            body = form.build();
        }
        // A missing relative URL resolves to the base URL itself.
        String url = resolve(baseUrl, relativeUrl == null ? "" : relativeUrl);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return builder.url(url).body(body).build();
    }

    @SuppressWarnings("unchecked")
    private RequestBody toRequestBody(Object arg, Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations)
            throws IOException {
        // A null Body argument leaves the request without a body.
        if (arg == null) return null;
        // A ready RequestBody is used as is and skips the converters.
        if (arg instanceof RequestBody) return (RequestBody) arg;
        // Factories are tried in the order they were added, and the first one returning a non-null
        // converter wins.
        for (Converter.Factory factory : converterFactories) {
            Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>)
                    factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) return converter.convert(arg);
        }
        throw new IllegalArgumentException("No converter for body type " + type);
    }

    private static void appendPair(StringBuilder sb, String name, String value) {
        // The separator goes only between pairs, e.g. a=1 then b=2 yields "a=1&b=2".
        if (sb.length() > 0) sb.append('&');
        sb.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            // Every Java platform supports UTF-8, so the checked exception cannot occur and is
            // rethrown as an error.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A full URL is kept as is; a relative one is resolved against the base URL.
     */
    static String resolve(String baseUrl, String relativeUrl) {
        // An absolute http or https URL bypasses the base URL entirely, so a Url argument can
        // target another host.
        if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) return relativeUrl;
        if (baseUrl == null) throw new IllegalStateException("Base URL required for " + relativeUrl);
        if (relativeUrl.isEmpty()) return baseUrl;
        return URI.create(baseUrl).resolve(relativeUrl).toString();
    }

    @SuppressWarnings("unchecked")
    <T> T convertBody(ResponseBody body, Type type, Annotation[] annotations) throws IOException {
        // Asking for ResponseBody hands the stream over unread, so closing it is left to the
        // caller.
        if (type == ResponseBody.class) return (T) body;
        if (type == Void.class) {
            // Void discards the body, so it is closed here to release the stream.
            body.close();
            return null;
        }
        // Converters are looked up per response in the order they were added; the first factory
        // that returns one decides the result type.
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) return (T) converter.convert(body);
        }
        throw new IllegalArgumentException("No converter for response type " + type);
    }

    /**
     * Runs the interceptors in order, the call factory last.
     */
    private final class InterceptorChain implements Interceptor.Chain {
        /**
         * Position of the next interceptor; when it equals the list size, the call factory comes
         * next.
         */
        private final int index;
        private final Request request;
        private final ServiceCall<?> call;

        InterceptorChain(int index, Request request, ServiceCall<?> call) {
            this.index = index;
            this.request = request;
            this.call = call;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse proceed(Request request) throws IOException {
            // Each interceptor gets a chain one step further along, so its own proceed call runs
            // the rest; with no interceptors, the first proceed goes straight to the call factory.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new InterceptorChain(index + 1, request, call));
            }
            RawCall rawCall = callFactory.get(request);
            // The holder lock pairs with cancel: either cancel finds this raw call and cancels it,
            // or this check sees the canceled flag and stops before the request is executed.
            synchronized (call.rawCallHolder) {
                if (call.canceled) throw new IOException("Canceled");
                call.rawCallHolder[0] = rawCall;
            }
            // Runs outside the lock so cancel can proceed while this request blocks.
            return rawCall.execute();
        }
    }

    private final class ServiceCall<T> implements Call<T> {
        private final Request request;
        private final Type responseType;
        private final Annotation[] annotations;
        /**
         * A one-slot array that serves both as the lock and as the place where the chain stores
         * the live raw call for cancel.
         */
        private final RawCall[] rawCallHolder = new RawCall[1];
        private volatile boolean executed;
        private volatile boolean canceled;

        ServiceCall(Request request, Type responseType, Annotation[] annotations) {
            this.request = request;
            this.responseType = responseType;
            this.annotations = annotations;
        }

        @Override
        public Response<T> execute() throws IOException {
            // Each ServiceCall runs once; clone gives a fresh one for another attempt.
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
            }
            // A call canceled before execute fails without reaching any interceptor.
            if (canceled) throw new IOException("Canceled");
            RawResponse rawResponse = new InterceptorChain(0, request, this).proceed(request);
            // A null raw response from the chain is passed on as a null Response.
            if (rawResponse == null) return null;
            int code = rawResponse.code();
            ResponseBody body = rawResponse.body();
            // A non-2xx response keeps its raw body, unconverted and open, as the error body.
            if (code < 200 || code >= 300) {
                return Response.error(body, rawResponse);
            }
            // 204 and 205 carry no content, so any body is closed and the success body is null.
            if (code == 204 || code == 205 || body == null) {
                if (body != null) body.close();
                return Response.success(null, rawResponse);
            }
            return Response.success(Retrofit.this.<T>convertBody(body, responseType, annotations), rawResponse);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            // The handler is bound to the main looper, so both callbacks run on the main thread
            // whatever thread called enqueue.
            final Handler handler = new Handler(Looper.getMainLooper());
            CALL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute applies the run-once rule, so enqueueing a call that has already
                        // run reports IllegalStateException through onFailure.
                        final Response<T> response = execute();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(ServiceCall.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        // Any Throwable, including converter errors and cancellation, reaches
                        // onFailure on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(ServiceCall.this, t);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            // Set before the holder is read, so a chain that has not stored its raw call yet will
            // see the flag and stop.
            canceled = true;
            RawCall rawCall;
            synchronized (rawCallHolder) {
                rawCall = rawCallHolder[0];
            }
            // With no raw call stored yet, only the flag is set.
            if (rawCall != null) rawCall.cancel();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            // The clone shares the already built request but starts with fresh executed and
            // canceled state.
            return new ServiceCall<>(request, responseType, annotations);
        }

        @Override
        public Request request() {
            return request;
        }
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            // The base URL is optional at build time, but a relative method URL then fails in
            // resolve.
            if (baseUrl == null) throw new NullPointerException("baseUrl == null");
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            if (factory == null) throw new NullPointerException("factory == null");
            this.callFactory = factory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Retrofit build() {
            // Only the call factory is required; converter and interceptor lists may be empty.
            if (callFactory == null) throw new IllegalStateException("callFactory required.");
            return new Retrofit(this);
        }
    }
}
