/*
 * Makes blocking calls to the file service. Each public method builds a request, runs it through
 * the shared HttpScheduler, parses the reply into a bean and returns a Request.Error that is null
 * only when the transport, the server result code and every JSON parse all succeeded. The parsed
 * bean goes back through a WrapObject that the caller supplies. Every path, success or failure,
 * ends in onPostExecute, which ends the monitoring event keyed by the request ID. Five methods
 * post a JSON body with the authorization headers to a FileServerConfig URL; the part upload posts
 * a body and URL that the caller builds, plus an extra cfp header.
 */
package com.sankuai.xm.file.proxy;

import android.util.Base64;

import com.sankuai.xm.file.bean.DownloadTempUrl;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkErrorMessage;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.bean.UploadPartFileInfo;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.monitor.MonitorType;
import com.sankuai.xm.monitor.MonitorUtils;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CoreServerProxy {

    public interface Callback<T> {

        void onSuccess(T result);

        void onError(int code, String message);

    }

    /**
     * API: 下载令牌获取
     *
     * @param path        文件相对路径
     * @param wrapResult  包装成功返回
     * @return Request.Error
     */
    public Request.Error executeSwiftDownloadTempUrl(String path, WrapObject<DownloadTempUrl> wrapResult) {
        // The relative path is the only body field. It is serialized to JSON below by buildJSON.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper
                .paramBuilder()
                .addParam("path", path);
        // The host is read from FileServerConfig's static settings at call time, so setEnvironment
        // must already have run for this URL to target the intended environment.
        String reqUrl = FileServerConfig.getServerApiUrl(FileServerConfig.SERVER_API_SWIFT_DOWNLOAD_TEMPURL);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CoreServerProxy::executeSwiftDownloadTempUrl => request url: %s", reqUrl);
        // The outcome is read from the request object right after this call through hasError,
        // getError and getResponse, so the code relies on executeRequest having completed the
        // request before it returns.
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        // A transport-level failure returns the scheduler's own error unchanged, and no response
        // body is parsed.
        if (request.hasError()) {
            error = request.getError();
            FileLogUtil.e("CoreServerProxy::executeSwiftDownloadTempUrl => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            // Each branch calls onPostExecute itself, so the monitoring event is ended exactly
            // once whichever branch runs.
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                // The body is an envelope. Its result code decides success, and its data part
                // holds either an error message or the payload.
                result.deserializeJson(response.getData());
                // The HTTP exchange worked here, but the envelope can still carry a server-side
                // failure.
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    // The server failure is reported with the envelope's result code and the
                    // message parsed from the data part.
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                DownloadTempUrl data = new DownloadTempUrl();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                // Malformed JSON at any stage (envelope, error message or payload) becomes an
                // exception error. This replaces any server error already built above.
                error = RequestHelper.buildExceptionError(e);
            }
            // The error is logged here, after parsing, so this one log line covers both a server
            // error and a parse failure.
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeSwiftDownloadTempUrl => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            // The monitoring event is ended with the final error, so its recorded status reflects
            // parse failures as well as server errors.
            onPostExecute(request, error);
        }
        // Null here means the request, the server result code and all JSON parsing succeeded.
        return error;
    }

    /**
     * API：获取文件路径信息
     *
     * @param path        文件相对路径
     * @param wrapResult  包装成功返回
     * @return Request.Error
     */
    public Request.Error executeStoragePathInfo(String path, WrapObject<FileInfoBean> wrapResult) {
        // The flow matches executeSwiftDownloadTempUrl. Only the endpoint and the result bean,
        // FileInfoBean, differ.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper
                .paramBuilder()
                .addParam("path", path);
        // The path-info endpoint lives on the server host, which depends only on the environment.
        String reqUrl = FileServerConfig.getServerApiUrl(FileServerConfig.SERVER_API_STORAGE_PATH_INFO);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CoreServerProxy::executeStoragePathInfo => request url: %s", reqUrl);
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        if (request.hasError()) {
            error = request.getError();
            FileLogUtil.e("CoreServerProxy::executeStoragePathInfo => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(response.getData());
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                FileInfoBean data = new FileInfoBean();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeStoragePathInfo => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            onPostExecute(request, error);
        }
        return error;
    }

    /**
     * API：分块上传初始化
     *
     * @param md5        文件MD5
     * @param type       上传类型
     * @param wrapResult 包装成功返回
     * @return Request.Error
     */
    public Request.Error executeSwiftContentInit(String md5, String type, WrapObject<UploadPartFileInfo> wrapResult) {
        // The file MD5 and the upload type are sent together as the JSON body.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper
                .paramBuilder()
                .addParam("md5", md5)
                .addParam("type", type);
        // The upload host is used here instead of the server host. It depends on the app ID as
        // well as the environment, so the same call can reach a different host family per app.
        String reqUrl = FileServerConfig.getUploadApiUrl(FileServerConfig.SERVER_API_UPLOAD_MULTI_INIT);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CoreServerProxy::executeSwiftContentInit => request url: %s", reqUrl);
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        if (request.hasError()) {
            error = request.getError();
            // error handler
            FileLogUtil.e("CoreServerProxy::executeSwiftContentInit => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(response.getData());
                // A server-reported failure keeps the envelope result code, just as in the
                // download token call.
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                UploadPartFileInfo data = new UploadPartFileInfo();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeSwiftContentInit => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            onPostExecute(request, error);
        }
        return error;
    }

    /**
     * API：分块上传块文件, 单独处理
     *
     * @param url        请求api
     * @param cfpPath    块文件路径, Base64编码后放入cfp请求头
     * @param content    请求体
     * @param wrapResult 处理块文件结果
     * @return Request.Error
     */
    public Request.Error executePartUploadCreate(String url, String cfpPath, String content,
                                                 WrapObject<FileInfoBean> wrapResult) {
        // Neither FileServerConfig nor ParamBuilder is used. The caller supplies the full URL and
        // the ready-made body string, and the block path goes into the cfp header Base64-encoded
        // with NO_WRAP so the header value stays on one line.
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(url)
                .setParams(content)
                .addHeader(getMultiHeaders(Base64.encodeToString(cfpPath.getBytes(), Base64.NO_WRAP)))
                .build();
        FileLogUtil.i("CoreServerProxy::executeStorageCreate => request url: %s", url);
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        // Errors are handled just as in the other calls: transport errors pass through, while
        // envelope and parse errors are built below.
        if (request.hasError()) {
            error = request.getError();
            // error handler
            FileLogUtil.e("CoreServerProxy::executeStorageCreate => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(response.getData());
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                FileInfoBean data = new FileInfoBean();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeStorageCreate => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            onPostExecute(request, error);
        }
        return error;
    }

    /**
     * API：获取分享链接信息
     *
     * @param linkId      分享链接ID
     * @param path        文件相对路径
     * @param wrapResult 包装成功返回
     * @return Request.Error
     */
    public Request.Error executeSharePathInfo(String linkId, String path, WrapObject<FileInfoBean> wrapResult) {
        // Both linkId and path go into the JSON body. The rest matches executeStoragePathInfo,
        // including the FileInfoBean result.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper
                .paramBuilder()
                .addParam("linkId", linkId)
                .addParam("path", path);
        // The share endpoints sit on the server host, not the upload host.
        String reqUrl = FileServerConfig.getServerApiUrl(FileServerConfig.SERVER_API_SHARE_PATH_INFO);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CoreServerProxy::executeSharePathInfo => request url: %s", reqUrl);
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        if (request.hasError()) {
            error = request.getError();
            // error handler
            FileLogUtil.e("CoreServerProxy::executeSharePathInfo => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(response.getData());
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                FileInfoBean data = new FileInfoBean();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeSharePathInfo => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            onPostExecute(request, error);
        }
        return error;
    }

    /**
     * API：分享下载凭证获取
     *
     * @param linkId      分享链接ID
     * @param path        文件相对路径
     * @param wrapResult  包装成功返回
     * @return Request.Error
     */
    public Request.Error executeShareDownloadTempUrl(String linkId, String path, WrapObject<DownloadTempUrl> wrapResult) {
        // This matches executeSharePathInfo but targets the share download endpoint and parses a
        // DownloadTempUrl.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper
                .paramBuilder()
                .addParam("linkId", linkId)
                .addParam("path", path);
        String reqUrl = FileServerConfig.getServerApiUrl(FileServerConfig.SERVER_API_SHARE_DOWNLOAD_TEMPURL);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CoreServerProxy::executeShareDownloadTempUrl => request url: %s", reqUrl);
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error = null;
        if (request.hasError()) {
            error = request.getError();
            FileLogUtil.e("CoreServerProxy::executeShareDownloadTempUrl => httpCode: %d, message: %s, request-Id: %s",
                    error.getCode(),
                    error.getMessage(),
                    request.getID());
            onPostExecute(request, error);
        } else {
            try {
                Response response = request.getResponse();
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(response.getData());
                if(result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                }
                DownloadTempUrl data = new DownloadTempUrl();
                data.deserializeJson(result.getData());
                wrapResult.setObject(data);
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
            if (error != null) {
                FileLogUtil.e("CoreServerProxy::executeShareDownloadTempUrl => httpCode: %d, message: %s, request-Id: %s",
                        error.getCode(),
                        error.getMessage(),
                        request.getID());
            }
            onPostExecute(request, error);
        }
        return error;
    }

    /**
     * Gathers the URL, body and response sizes and status figures, then ends the asynchronous
     * "api" monitoring event under this request's ID as a CAT event.
     */
    private void onPostExecute(Request request, Request.Error error) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", request.getUrl());
        params.put("request_size", request.getBody().length());
        // With no response, as after a transport failure, the response size is logged as 0.
        params.put("response_size", (request.getResponse() == null) ? 0 : request.getResponse().getData().length());
        if (error != null) {
            final int statusCode = error.getStatusCode();
            // The business code is recorded only for status 200 or for -1000 and -1001. For any
            // other status only http_code is logged, with no "code" entry.
            if (statusCode == 200) {
                params.put("code", error.getCode());
            } else if (statusCode == -1000 || statusCode == -1001) {
                params.put("code", error.getCode());
            }
            params.put("http_code", error.getStatusCode());
        } else {
            // Success is logged as code 0 and http_code 200 without reading the actual response
            // status.
            params.put("code", 0);
            params.put("http_code", 200);
        }
        MonitorUtils.asyncLogEventEnd("api", request.getID(), params, MonitorType.CAT);
    }

    /**
     * Authorization headers plus the cfp header
     *
     * @param base64cfp Base64编码的块文件路径
     * @return Map<String, String> header
     */
    private Map<String, String> getMultiHeaders(String base64cfp) {
        // The cfp entry is added to the map that getAuthorizationHeaders returns, so that map must
        // accept put.
        Map<String, String> header = RequestHelper.getAuthorizationHeaders();
        header.put("cfp", base64cfp);
        return header;
    }
}
