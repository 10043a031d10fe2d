/*
 * Signs each outgoing request. It collects fixed public parameters (device source, uuid, channel,
 * appkey, timestamp in seconds, bg_source and an optional login token) together with the request's
 * existing query parameters, and sorts them by name. It then concatenates each name and value
 * after the app secret and stores the SHA1 hex digest as sign. All of these, including sign, are
 * written back as query parameters, so form fields are never part of the signature. Form bodies
 * are rebuilt on the way: an isWaiMaiLogin field is dropped and switches to the sub-brand key and
 * secret, and a fingerprint field is added.
 */
package com.meituan.epassport.network.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizInitParams;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 所有业务接口的公参都在这里签名
 */

public class EPassportInterceptor implements Interceptor {

    /**
     * These are URL fragments of login, signup, captcha and token-refresh endpoints. A request
     * whose full URL contains any of them is signed without bizlogintoken.
     */
    private List<String> mBizLoginTokenFilterList;
    private List<String> mBizVerifyBgSourceWriteList; // 需要传递bg_source的接口
    private Context mContext;

    private boolean inBizVerifyBgSourceWriteList;

    public EPassportInterceptor(Context context) {
        this.mContext = context;

        mBizLoginTokenFilterList = new ArrayList<>();
        mBizLoginTokenFilterList.add("/bizapi/loginv3");
        mBizLoginTokenFilterList.add("/bizapi/loginv4");
        mBizLoginTokenFilterList.add("/bizapi/loginv5");
        mBizLoginTokenFilterList.add("/bizapi/mobilelogin");
        mBizLoginTokenFilterList.add("/bizapi/mobileloginv2");
        mBizLoginTokenFilterList.add("/bizapi/mobileloginv3");
        mBizLoginTokenFilterList.add("/bizapi/signup");
        mBizLoginTokenFilterList.add("/bizapi/signupv2");
        mBizLoginTokenFilterList.add("/bizapi/signupv3");
        mBizLoginTokenFilterList.add("/bizapi/signupv4");
        mBizLoginTokenFilterList.add("/bizapi/captcha");
        mBizLoginTokenFilterList.add("/bizapi/sendsmssignup");
        mBizLoginTokenFilterList.add("/bizapi/refreshtoken");
        mBizLoginTokenFilterList.add("/bizapi/mobilesignup");
        mBizLoginTokenFilterList.add("/bizapi/mobileLoginViaVoice");
        mBizLoginTokenFilterList.add("/bizapi/mobileLoginViaVoiceV2");

        initVerifyBgSourceWriteList();
    }

    private void initVerifyBgSourceWriteList() {
        mBizVerifyBgSourceWriteList = new ArrayList<>();
        mBizVerifyBgSourceWriteList.add("/bizapi/loginv3");
        mBizVerifyBgSourceWriteList.add("/bizapi/mobileloginv2");
        mBizVerifyBgSourceWriteList.add("/bizverify/sendMobileLoginSms");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = null;
        // Listed endpoints skip the token lookup entirely. An empty stored token is turned into
        // null, so appendPublicParams leaves bizlogintoken out.
        if (!isInLoginTokenWriteList(chain.request())) {
            token = EPassportSDK.getInstance().getToken(mContext);
            if (TextUtils.isEmpty(token)) {
                token = null;
            }
        }

        Request request;
        // Any runtime failure while building the signed request is wrapped in IOException, so the
        // call fails as an I/O error.
        try {
            request = appendPublicParams(chain, token);
        } catch (Exception e) {
            throw new IOException(e);
        }

        Response response;
        // A SecurityException thrown while proceeding, such as one raised on Android when the
        // network permission is missing, is likewise converted to IOException.
        try {
            response = chain.proceed(request);
        } catch (SecurityException e) {
            throw new IOException(e);
        }
        return response;
    }

    @NonNull
    private Request appendPublicParams(Chain chain, String token) {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();

        BizInitParams initParams = AccountGlobal.INSTANCE.getAccountParams();

        boolean isWaiMaiLogin = false;

        //解决Form表单提交问题
        RequestBody requestBody = chain.request().body();
        // Only a FormBody is rebuilt; other bodies, and requests without a body, keep what they
        // had. Every field except isWaiMaiLogin is copied in order, while isWaiMaiLogin is removed
        // and sets the flag whatever its value is.
        if (requestBody instanceof FormBody) {

            FormBody.Builder newFormBody = new FormBody.Builder();
            FormBody oidFormBody = (FormBody) requestBody;
            for (int i = 0; i < oidFormBody.size(); i++) {
                if (!TextUtils.isEmpty(oidFormBody.encodedName(i))
                        && TextUtils.equals("isWaiMaiLogin", oidFormBody.encodedName(i))) {
                    isWaiMaiLogin = true;
                } else {
                    newFormBody.addEncoded(oidFormBody.encodedName(i), oidFormBody.encodedValue(i));
                }
            }

            // The fingerprint field is always appended, as an empty string when none is set.
            // addEncoded stores it as given, without encoding it again.
            newFormBody.addEncoded("fingerprint",
                    TextUtils.isEmpty(initParams.getFingerPrint()) ? "" : initParams.getFingerPrint());
            // The request is rebuilt with the same method and the new body. newBuilder keeps that
            // body when the URL is replaced at the end.
            newBuilder.method(request.method(), newFormBody.build());
            request = newBuilder.build();
        }

        Map<String, String> params = new HashMap<>();
        params.put("utm_medium", "android");  // 设备来源标识
        params.put("uuid", TextUtils.isEmpty(initParams.getUuid()) ? "" : initParams.getUuid()); // 设备uuid
        params.put("utm_campaign", "uisdk1.0");    // 渠道来源标识
        //外卖登录时优先使用子品牌key和secret
        if (isWaiMaiLogin && !TextUtils.isEmpty(initParams.getSubBrandWaimaiAppKey())) {
            params.put("appkey", initParams.getSubBrandWaimaiAppKey());   // 子品牌AppKey
        } else {
            params.put("appkey", initParams.getAppKey());   // AppKey
        }
        params.put("utm_term", initParams.getUtmTerm());         // 打包渠道
        long curTime = System.currentTimeMillis() / 1000;
        params.put("reqtime", String.valueOf(curTime)); // 时间戳（秒）
        params.put("bg_source", String.valueOf(initParams.getBgSource()));

        if(!TextUtils.isEmpty(token))
            params.put("bizlogintoken", token); // bizlogintoken加到param中

        // Query parameters are copied after the public ones, so a query parameter with the same
        // name overrides the public value. For a repeated name, only its first value is kept.
        HttpUrl oldUrl = request.url();
        Set<String> names = oldUrl.queryParameterNames();
        for (String name : names) {
            params.put(name, oldUrl.queryParameter(name));
        }

        // TreeMap orders keys by String.compareTo, which compares UTF-16 code units, so uppercase
        // names sort before lowercase ones. The map already holds the public keys, so
        // sortMapByKey's null branch is not reached here.
        params = sortMapByKey(params);

        String signStr;
        //外卖登录时优先使用子品牌key和secret
        if (isWaiMaiLogin && !TextUtils.isEmpty(initParams.getSubBrandWaimaiAppSecret())) {
            signStr = initParams.getSubBrandWaimaiAppSecret();
        } else {
            signStr = initParams.getAppSecret();
        }

        // Worked example: with secret S and sorted parameters appkey=k, bg_source=0, reqtime=100,
        // uuid=u, the string is S+"appkeyk"+"reqtime100"+"uuidu". bg_source is skipped because its
        // value is "0", yet it is still sent in the URL.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null || entry.getValue().length() == 0
                    || entry.getValue().equals("0")) {
                continue;   // 去除值为空和值为0的字段
            }
            signStr += entry.getKey() + entry.getValue();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(signStr.getBytes());
            // The 20-byte SHA1 digest becomes 40 lowercase hex characters.
            signStr = byte2hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            //ignore
        }
        params.put("sign", signStr);    // 设置签名字段

        HttpUrl url = request.url();
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // All existing values of each key are removed before the single new value is added, so
        // original parameters do not appear twice. addQueryParameter encodes the value.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.removeAllQueryParameters(entry.getKey());
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        newBuilder.url(urlBuilder.build());
        return newBuilder.build();
    }

    /**
     * The do-while runs twice per byte, high nibble first and then low nibble, because two_half
     * goes from 0 to 1. Sign extension is masked off: byte -1 gives (-1 >>> 4) & 0x0F = 15,
     * producing "ff", and byte 0x3f produces "3f".
     */
    private String byte2hex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int half = (aData >>> 4) & 0x0F;
            int two_half = 0;
            do {
                if ((0 <= half) && (half <= 9)) {
                    buf.append((char) ('0' + half));
                } else {
                    buf.append((char) ('a' + (half - 10)));
                }
                half = aData & 0x0F;
            } while (two_half++ < 1);
        }
        return buf.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * This is a substring test on the whole URL string, so the query string can match too. For
     * example, "/bizapi/mobilelogin" also matches every mobileloginv* path.
     */
    private boolean isInLoginTokenWriteList(Request request) {
        boolean inBizLoginTokenWriteList = false;
        String urlStr = request.url().toString();
        if (!TextUtils.isEmpty(urlStr)) {
            for (String writeString : mBizLoginTokenFilterList) {
                if (urlStr.contains(writeString)) {
                    inBizLoginTokenWriteList = true;
                    break;
                }
            }
        }
        return inBizLoginTokenWriteList;
    }

    /**
     * This uses the same substring test as isInLoginTokenWriteList, but checks the URL against the
     * bg_source list.
     */
    private boolean isInVerifyBgSourceList(Request request) {
        boolean inBizVerifyBgSourceWriteList = false;
        String urlStr = request.url().toString();
        if (!TextUtils.isEmpty(urlStr)) {
            for (String verifyBgSourceWriteString : mBizVerifyBgSourceWriteList) {
                if (urlStr.contains(verifyBgSourceWriteString)) {
                    inBizVerifyBgSourceWriteList = true;
                    break;
                }
            }
        }
        return inBizVerifyBgSourceWriteList;
    }

    /**
     * Returns null for a null or empty map; otherwise returns a new copy ordered by key.
     */
    private Map<String, String> sortMapByKey(Map<String, String> paramMap) {
        if (paramMap == null || paramMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(paramMap);
        return sortMap;
    }

    private class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            // This gives the same order as String's natural ordering.
            return str1.compareTo(str2);
        }
    }
}
