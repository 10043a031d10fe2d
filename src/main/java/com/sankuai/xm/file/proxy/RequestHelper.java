package com.sankuai.xm.file.proxy;

import com.sankuai.xm.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the file server's requests: JSON parameters, and the identity headers taken from what
 * FileAgent was given (uid, token, device uuid, app id, version, package).
 */
public class RequestHelper {
    private static volatile long sUid;
    private static volatile String sToken = "";
    private static volatile String sDeviceUuid = "";
    private static volatile short sAppId = 1;
    private static volatile String sAppVersion = "";
    private static volatile String sPackageName = "";

    public static void setUidAndToken(long uid, String token, String uuid) {
        sUid = uid;
        sToken = token;
        sDeviceUuid = uuid;
    }

    public static void setAppId(short appId) {
        sAppId = appId;
    }

    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    /**
     * A new map on every call, so callers may add their own headers to it.
     */
    public static Map<String, String> getAuthorizationHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("u", String.valueOf(sUid));
        headers.put("ai", String.valueOf(sAppId));
        headers.put("ck", sToken == null ? "" : sToken);
        headers.put("uuid", sDeviceUuid == null ? "" : sDeviceUuid);
        headers.put("dt", "1");
        headers.put("av", sAppVersion == null ? "" : sAppVersion);
        headers.put("pn", sPackageName == null ? "" : sPackageName);
        return headers;
    }

    /**
     * Download urls are signed by the server, so a download only names the app and device.
     */
    public static Map<String, String> getDownloadHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ai", String.valueOf(sAppId));
        headers.put("uuid", sDeviceUuid == null ? "" : sDeviceUuid);
        headers.put("av", sAppVersion == null ? "" : sAppVersion);
        return headers;
    }

    /**
     * A parse failure of an answer, as an error with the scheduler's parse code.
     */
    public static Request.Error buildExceptionError(Exception e) {
        return new Request.Error(-1000, "parse error: " + e.getMessage(), -1000);
    }

    public static ParamBuilder paramBuilder() {
        return new ParamBuilder();
    }

    public static RequestBuilder requestBuilder() {
        return new RequestBuilder();
    }

    public static class ParamBuilder {
        private final JSONObject mParams = new JSONObject();

        public ParamBuilder addParam(String key, Object value) {
            try {
                mParams.put(key, value);
            } catch (JSONException e) {
                // only a non-finite number is refused; it is left out
            }
            return this;
        }

        public ParamBuilder addParams(Map<String, Object> params) {
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    addParam(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public String buildJSON() {
            return mParams.toString();
        }
    }

    /**
     * Builds a plain Request, which HttpScheduler.executeRequest runs on the caller's thread.
     */
    public static class RequestBuilder {
        private final Request mRequest = new Request();

        public RequestBuilder setMethod(int method) {
            mRequest.setMethod(method);
            return this;
        }

        public RequestBuilder setUrl(String url) {
            mRequest.setUrl(url);
            return this;
        }

        public RequestBuilder setParams(String params) {
            mRequest.setParams(params);
            return this;
        }

        public RequestBuilder addHeader(Map<String, String> headers) {
            mRequest.addHeader(headers);
            return this;
        }

        public Request build() {
            return mRequest;
        }
    }
}
