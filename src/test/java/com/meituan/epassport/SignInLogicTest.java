package com.meituan.epassport;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.interceptor.BizHostInterceptor;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.AESUtil;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.RegularUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in rules the login jobs rest on: the answer envelope and its error branches, the
 * token store cipher, the host setting and the input checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInLogicTest {

    private static BizApiResponse<User> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<BizApiResponse<User>>() {
        }.getType());
    }

    @Test
    public void successfulAnswerCarriesUserAndNoError() {
        BizApiResponse<User> response = parse("{\"data\":{\"bizacctid\":7,\"login\":\"shop\","
                + "\"access_token\":\"tok\",\"isweakpassword\":1,\"expire_in\":7200}}");
        assertTrue(response.isSuccess());
        assertEquals(0, response.getErrorCode());
        assertEquals("tok", response.getData().getAccessToken());
        assertEquals(1, response.getData().getIsWeakPassword());
        assertEquals("fallback", response.getErrorMsg("fallback"));
    }

    @Test
    public void errorAnswerKeepsCodeMessageAndVerificationFields() {
        BizApiResponse<User> response = parse("{\"error\":{\"code\":2002,\"message\":\"需要短信验证\","
                + "\"captcha_v_token\":\"ct\",\"mask_mobile\":\"138****0000\",\"request_code\":\"rc\"}}");
        assertFalse(response.isSuccess());
        assertEquals(2002, response.getErrorCode());
        assertEquals("需要短信验证", response.getErrorMsg("fallback"));
        assertEquals("ct", response.getError().getCaptchaToken());
        assertEquals("138****0000", response.getError().getMaskMobile());
        assertEquals("rc", response.getError().getRequestCode());
    }

    @Test
    public void errorWithoutMessageUsesDefault() {
        BizApiResponse<User> response = parse("{\"error\":{\"code\":1001}}");
        assertFalse(response.isSuccess());
        assertEquals("数据加载异常", response.getErrorMsg("数据加载异常"));
    }

    @Test
    public void storedTokenCipherRoundTrips() {
        String encrypted = AESUtil.encrypt(AESUtil.key, "access-token");
        assertNotEquals("access-token", encrypted);
        assertEquals("access-token", AESUtil.decrypt(AESUtil.key, encrypted));
        assertNull(AESUtil.decrypt(AESUtil.key, "not base64 cipher"));
    }

    @Test
    public void hostSettingWithPortRewritesRequests() throws IOException {
        String scheme = BizHostInterceptor.SCHEME;
        String host = BizHostInterceptor.HOST;
        try {
            BizHostInterceptor.SCHEME = "http";
            BizHostInterceptor.HOST = "127.0.0.1:8123";
            RecordingChain chain = new RecordingChain(new Request.Builder()
                    .url("https://auth-service.example/bizapi/loginv3?appkey=k").build());
            new BizHostInterceptor().intercept(chain);
            assertEquals("http://127.0.0.1:8123/bizapi/loginv3?appkey=k", chain.proceeded.url().toString());
        } finally {
            BizHostInterceptor.SCHEME = scheme;
            BizHostInterceptor.HOST = host;
        }
    }

    @Test
    public void inputChecks() {
        assertEquals(852, AccountUtils.getI18nCode("+852"));
        assertEquals(86, AccountUtils.getI18nCode(""));
        assertTrue(RegularUtils.isMobileSimple("13800000000"));
        assertFalse(RegularUtils.isMobileSimple("1380000000"));
        assertFalse(RegularUtils.isMobileSimple("23800000000"));
    }

    private static final class RecordingChain implements Interceptor.Chain {
        private final Request request;
        Request proceeded;

        RecordingChain(Request request) {
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) {
            proceeded = request;
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        }

        @Override
        public Connection connection() {
            return null;
        }

        @Override
        public Call call() {
            return null;
        }

        @Override
        public int connectTimeoutMillis() {
            return 0;
        }

        @Override
        public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
            return this;
        }

        @Override
        public int readTimeoutMillis() {
            return 0;
        }

        @Override
        public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
            return this;
        }

        @Override
        public int writeTimeoutMillis() {
            return 0;
        }

        @Override
        public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
            return this;
        }
    }
}
