/*
 * Declares the account service's Retrofit endpoints as RxJava Observables: login, signup, logout,
 * token refresh, SMS and voice codes, captcha, password and account changes, and account lookup by
 * mobile number. FormUrlEncoded POSTs send their map as form fields, while GET lookups send theirs
 * as query parameters. Most replies are decoded into BizApiResponse, but captcha returns the raw
 * ResponseBody. Each path starts with "/", so Retrofit resolves it against the base URL's host
 * root and drops any path the base URL has.
 */
package com.meituan.epassport.network.restfulapi;

import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Fields of an interface are implicitly public static final, so these result codes are shared
 * constants that need no instance.
 */
public interface EPassportApi {
    int captcha_not_correct = 2004;
    int captcha_not_valid = 2003;
    int mobile_already_bind = 1018;
    int need_captcha_verify = 2001;
    int need_sms_code_verify = 2002;
    int sms_code_not_correct = 2006;
    int sms_code_not_valid = 2005;

    /**
     * This is a GET without parameters. Its path is not on EPassportInterceptor's token filter
     * list, so when that interceptor signs it, the stored bizlogintoken is added.
     */
    @GET("/bizapi/bizinfo")
    Observable<BizApiResponse<BizInfoResult>> getCurrentAccountInfo();

    /**
     * Both arguments become query parameters, and EPassportInterceptor includes them in the
     * signature. The caller must read and close the raw ResponseBody.
     */
    @GET("/bizverify/captcha")
    Observable<ResponseBody> captcha(@Query("captcha_v_token") String verifyToken, @Query("verify_event") int verifyEvent);

    //账号密码登录
    @FormUrlEncoded
    @POST("/bizapi/loginv3")
    Observable<BizApiResponse<User>> loginWithAccount(@FieldMap Map<String, String> account);


    /**
     * EPassportInterceptor signs only query parameters, so the form fields in this map are not
     * covered by sign. Like loginv3, this path is on the token filter list, so no bizlogintoken is
     * sent.
     */
    @FormUrlEncoded
    @POST("/bizapi/loginv5")
    Observable<BizApiResponse<User>> loginWithAccountV2(@FieldMap Map<String, String> account);

    //手机短信登录
    @FormUrlEncoded
    @POST("/bizapi/mobileloginv3")
    Observable<BizApiResponse<User>> loginWithMobile(@FieldMap Map<String, String> mobileInfo);

    //修改资产密码
    @FormUrlEncoded
    @POST("/bizapi/resetpassword")
    Observable<BizApiResponse<IntResult>> changePassword(@FieldMap Map<String, String> info);


    //退出登录
    @POST("/bizapi/logout")
    Observable<BizApiResponse<LogoutResult>> logout();

    //敏感操作：包括三个，绑手机，改密码，改用户名
    @FormUrlEncoded
    @POST("/bizapi/bizmodify")
    Observable<BizApiResponse<IntResult>> modifySensetive(@FieldMap Map<String, String> info);

    //刷新Token
    @FormUrlEncoded
    @POST("/bizapi/refreshtoken")
    Observable<BizApiResponse<RefreshToken>> refreshToken(@FieldMap Map<String, String> refreshInfo);

    //通过已经登陆的账号信息发送短信验证码
    @FormUrlEncoded
    @POST("/bizverify/sendLoggedInAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendLoggedInAccountSmsCode(@FieldMap Map<String, String> info);

    //通过已经登陆的账号信息校验短信验证码
    @FormUrlEncoded
    @POST("/bizverify/verifyLoggedInAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> verifyLoggedInAccountSmsCode(@FieldMap Map<String, String> info);

    //绑定手机号
    @FormUrlEncoded
    @POST("/bizapi/bindmobile")
    Observable<BizApiResponse<PhoneResult>> bindMobile(@FieldMap Map<String, String> bindInfo);

    //注册接口
    @FormUrlEncoded
    @POST("/bizapi/signupv3")
    Observable<BizApiResponse<User>> signUp(@FieldMap Map<String, String> signUpInfo);

    /**
     * Like signupv3, the signupv4 path is on EPassportInterceptor's filter list, so the request
     * carries no bizlogintoken.
     */
    @FormUrlEncoded
    @POST("/bizapi/signupv4")
    Observable<BizApiResponse<User>> signUpV2(@FieldMap Map<String, String> signUpInfo);

    //注册发送短信
    @FormUrlEncoded
    @POST("/bizverify/sendSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendSmsCode(@FieldMap Map<String, String> sendInfo);

    /**
     * This path is not on the token filter list, so a stored token is attached if one exists.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendSmsCodeV2")
    Observable<BizApiResponse<PhoneResult>> sendSmsCodeV2(@FieldMap Map<String, String> sendInfo);

    //注册校验短信
    @FormUrlEncoded
    @POST("/bizverify/verifySmsCode")
    Observable<BizApiResponse<PhoneResult>> verifySmsCode(@FieldMap Map<String, String> verifyInfo);

    //手机短信登录时候发送短信
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginSms")
    Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSms(@FieldMap Map<String, String> mobileInfo);

    //手机短信登录时候发送短信
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginSmsV2")
    Observable<BizApiResponse<SendSmsResult>> sendMobileLoginSmsV2(@FieldMap Map<String, String> mobileInfo);

    //手机短信登录时发送语音短信
    @FormUrlEncoded
    @POST("/bizverify/sendMobileLoginVoiceCode")
    Observable<BizApiResponse<SendSmsResult>> mobileVoiceVerify(@FieldMap Map<String, String> verifyInfo);

    //修改账号
    @FormUrlEncoded
    @POST("/bizapi/resetlogin")
    Observable<BizApiResponse<IntResult>> changeAccount(@FieldMap Map<String, String> info);

    //忘记密码_发送短信
    @FormUrlEncoded
    @POST("/bizverify/sendAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> sendSmsForPassword(@FieldMap Map<String, String> sendSms);

    /**
     * The path is sendAccountSmsV2, not sendAccountSmsCodeV2; it is posted with the same kind of
     * field map as sendSmsForPassword.
     */
    @FormUrlEncoded
    @POST("/bizverify/sendAccountSmsV2")
    Observable<BizApiResponse<PhoneResult>> sendSmsForPasswordV2(@FieldMap Map<String, String> sendSms);

    //忘记密码_校验短信
    @FormUrlEncoded
    @POST("/bizverify/verifyAccountSmsCode")
    Observable<BizApiResponse<PhoneResult>> verifySmsPassword(@FieldMap Map<String, String> verifySms);

    //忘记密码_重设密码
    @FormUrlEncoded
    @POST("/findaccount/resetpassword")
    Observable<BizApiResponse<PhoneResult>> resetPassword(@FieldMap Map<String, String> password);

    //获取登陆账号列表
    @GET("/findaccount/listbymobile")
    Observable<BizApiResponse<AccInfo>> getListByMobile(@QueryMap Map<String, String> info);

    //根据手机号获取脱敏手机号
    @GET("/findaccount/maskmobile")
    Observable<BizApiResponse<PhoneInfo>> getMaskMobile(@QueryMap Map<String, String> info);

    //根据一个accountId返回脱敏手机的信息接口
    @GET("/findaccount/maskmobileV2")
    Observable<BizApiResponse<PhoneInfo>> getMaskMobileV2(@QueryMap Map<String, String> info);

    //手机号注册登录
    @FormUrlEncoded
    @POST("/bizapi/mobilesignup")
    Observable<BizApiResponse<User>> mobileSignUp(@FieldMap Map<String, String> info);

    //语音验证码登录
    @FormUrlEncoded
    @POST("/bizapi/mobileLoginViaVoiceV2")
    Observable<BizApiResponse<User>> mobileLoginViaVoice(@FieldMap Map<String, String> info);

}
