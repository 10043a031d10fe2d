package com.sankuai.meituan.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Retrofit fork: requests built from annotations, interceptors in order, bodies converted,
 * error answers kept raw, a call runs once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitTest {

    static class Item {
        int status;
        String name;
    }

    interface Api {
        @GET("items/{id}")
        Call<Item> item(@Path("id") String id, @Query("lang") String lang);

        @POST
        Call<Item> post(@Url String url, @Body RequestBody body);
    }

    /** Answers every request with the given code and body, recording what it was sent. */
    static class FakeFactory implements RawCall.Factory {
        final List<Request> requests = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();
        int code = 200;
        String answer = "{\"status\":200,\"name\":\"ok\"}";

        @Override
        public RawCall get(final Request request) {
            return new RawCall() {
                boolean executed;

                @Override
                public Request request() {
                    return request;
                }

                @Override
                public RawResponse execute() throws IOException {
                    executed = true;
                    requests.add(request);
                    if (request.body() != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        request.body().writeTo(out);
                        bodies.add(out.toString("UTF-8"));
                    }
                    return response(request.url(), code, answer);
                }

                @Override
                public boolean isExecuted() {
                    return executed;
                }

                @Override
                public void cancel() {
                }

                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public RawCall clone() {
                    return get(request);
                }
            };
        }
    }

    static RawResponse response(final String url, final int code, final String body) {
        return new RawResponse() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public int code() {
                return code;
            }

            @Override
            public String reason() {
                return code == 200 ? "OK" : "Error";
            }

            @Override
            public List<Header> headers() {
                return Collections.singletonList(new Header("Content-Type", "application/json"));
            }

            @Override
            public ResponseBody body() {
                return new ResponseBody() {
                    @Override
                    public String contentType() {
                        return "application/json";
                    }

                    @Override
                    public long contentLength() {
                        return body.length();
                    }

                    @Override
                    public InputStream source() {
                        return new ByteArrayInputStream(body.getBytes());
                    }
                };
            }
        };
    }

    private Retrofit retrofit(FakeFactory factory, Interceptor... interceptors) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://127.0.0.1/api/")
                .callFactory(factory).addConverterFactory(GsonConverterFactory.create());
        for (Interceptor interceptor : interceptors) builder.addInterceptor(interceptor);
        return builder.build();
    }

    @Test
    public void getBuildsUrlFromPathAndQueryAndConvertsBody() throws Exception {
        FakeFactory factory = new FakeFactory();
        Response<Item> response = retrofit(factory).create(Api.class).item("a b", "zh").execute();

        assertEquals("http://127.0.0.1/api/items/a%20b?lang=zh", factory.requests.get(0).url());
        assertEquals("GET", factory.requests.get(0).method());
        assertTrue(response.isSuccessful());
        assertEquals("ok", response.body().name);
        assertEquals(200, response.body().status);
    }

    @Test
    public void postSendsBodyToFullUrl() throws Exception {
        FakeFactory factory = new FakeFactory();
        RequestBody body = RequestBodyBuilder.build("{\"k\":1}".getBytes("UTF-8"), "application/json");
        retrofit(factory).create(Api.class).post("http://127.0.0.1:9/other", body).execute();

        assertEquals("http://127.0.0.1:9/other", factory.requests.get(0).url());
        assertEquals("POST", factory.requests.get(0).method());
        assertEquals("{\"k\":1}", factory.bodies.get(0));
    }

    @Test
    public void errorAnswerKeepsRawBodyAndNoConvertedBody() throws Exception {
        FakeFactory factory = new FakeFactory();
        factory.code = 500;
        factory.answer = "boom";
        Response<Item> response = retrofit(factory).create(Api.class).item("1", null).execute();

        assertEquals(500, response.code());
        assertNull(response.body());
        assertEquals("boom", response.errorBody().string());
        assertEquals("http://127.0.0.1/api/items/1", factory.requests.get(0).url());
    }

    @Test
    public void interceptorRewritesRequestBeforeTransport() throws Exception {
        FakeFactory factory = new FakeFactory();
        Interceptor addHeader = new Interceptor() {
            @Override
            public RawResponse intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().addHeader("X-Test", "1").build());
            }
        };
        retrofit(factory, addHeader).create(Api.class).item("1", null).execute();

        assertEquals("1", factory.requests.get(0).header("X-Test"));
    }

    @Test(expected = IllegalStateException.class)
    public void callRunsOnlyOnce() throws Exception {
        Call<Item> call = retrofit(new FakeFactory()).create(Api.class).item("1", null);
        call.execute();
        call.execute();
    }

    @Test
    public void cloneRunsAgain() throws Exception {
        FakeFactory factory = new FakeFactory();
        Call<Item> call = retrofit(factory).create(Api.class).item("1", null);
        call.execute();
        call.clone().execute();
        assertEquals(2, factory.requests.size());
    }
}
