/*
 * Parses JSON bodies with Gson into BizApiResponse<User> and checks the accessors. A body with
 * only a data object counts as success with error code 0. A body with only an error object is not
 * a success and exposes its code, message and verification fields. getErrorMsg returns its
 * argument whenever no message is present.
 */
package com.meituan.epassport;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sign-in rules the login jobs rest on: the answer envelope and its error branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInLogicTest {

    /**
     * The anonymous TypeToken subclass keeps the User type argument, so Gson fills data as a User
     * rather than a plain map.
     */
    private static BizApiResponse<User> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<BizApiResponse<User>>() {
        }.getType());
    }

    @Test
    public void successfulAnswerCarriesUserAndNoError() {
        // The body has no error object, so success must follow from its absence alone.
        BizApiResponse<User> response = parse("{\"data\":{\"bizacctid\":7,\"login\":\"shop\","
                + "\"access_token\":\"tok\",\"isweakpassword\":1,\"expire_in\":7200}}");
        assertTrue(response.isSuccess());
        assertEquals(0, response.getErrorCode());
        assertEquals("tok", response.getData().getAccessToken());
        assertEquals(1, response.getData().getIsWeakPassword());
        // With no error, the fallback text comes back unchanged.
        assertEquals("fallback", response.getErrorMsg("fallback"));
    }

    @Test
    public void errorAnswerKeepsCodeMessageAndVerificationFields() {
        // Code 2002 is the SMS confirmation case that SmsVerifyActivityTest drives. Captcha token,
        // masked mobile and request code must all survive parsing.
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
        // An error with a code but no message.
        BizApiResponse<User> response = parse("{\"error\":{\"code\":1001}}");
        assertFalse(response.isSuccess());
        assertEquals("数据加载异常", response.getErrorMsg("数据加载异常"));
    }
}
