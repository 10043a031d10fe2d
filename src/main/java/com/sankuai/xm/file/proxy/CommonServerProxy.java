/*
 * Asks the file server to copy or save files that are already stored there, blocking the caller's
 * thread, and turns each answer into either a FileInfoBean or an error. The public methods only
 * collect JSON parameters and pass them, with an endpoint constant and a log name, to execute.
 * execute adds RequestHelper's identity headers, runs the request through HttpScheduler and
 * unwraps the SdkServerResult envelope. Nothing is kept between calls.
 */
package com.sankuai.xm.file.proxy;

import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkErrorMessage;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONException;

/**
 * Blocking client for the IM file API: copies files already on the server into another chat.
 * Each call returns null on success with the new file's info in wrapResult, else the transport,
 * server or parse error.
 */
public class CommonServerProxy {

    /**
     * Copies a message's media (with its big, thumbnail and screenshot versions) to the chat
     * ownerType/ownerId.
     */
    public Request.Error copyMessage(String url, String bigUrl, String thumbUrl, String screenshotUrl,
                                     int ownerType, long ownerId, WrapObject<FileInfoBean> wrapResult) {
        // org.json's put with a null value removes the key, so a null bigUrl, thumbUrl or
        // screenshotUrl is simply left out of the body.
        RequestHelper.ParamBuilder paramBuilder = RequestHelper.paramBuilder()
                .addParam("url", url)
                .addParam("bigUrl", bigUrl)
                .addParam("thumbUrl", thumbUrl)
                .addParam("screenshotUrl", screenshotUrl)
                .addParam("ownerType", ownerType)
                .addParam("ownerId", ownerId);
        return execute("copyMessage", FileServerConfig.SERVER_API_IM_FILE_COPY, paramBuilder, wrapResult);
    }

    /**
     * Saves the file at url into the chat ownerType/ownerId.
     */
    public Request.Error copyFile(String url, int ownerType, long ownerId, WrapObject<FileInfoBean> wrapResult) {
        RequestHelper.ParamBuilder paramBuilder = RequestHelper.paramBuilder()
                .addParam("url", url)
                .addParam("ownerType", ownerType)
                .addParam("ownerId", ownerId);
        return execute("copyFile", FileServerConfig.SERVER_API_IM_FILE_SAVE, paramBuilder, wrapResult);
    }

    /**
     * Saves a file reached through the share link linkId into the chat ownerType/ownerId.
     */
    public Request.Error copyFileShare(String url, String linkId, int ownerType, long ownerId, WrapObject<FileInfoBean> wrapResult) {
        RequestHelper.ParamBuilder paramBuilder = RequestHelper.paramBuilder()
                .addParam("url", url)
                .addParam("linkId", linkId)
                .addParam("ownerType", ownerType)
                .addParam("ownerId", ownerId);
        return execute("copyFileShare", FileServerConfig.SERVER_API_SHARE_FILE_SAVE, paramBuilder, wrapResult);
    }

    /**
     * Shared by all three calls. The error and result contract is decided here, and name appears
     * only in the logs.
     */
    private Request.Error execute(String name, String uri, RequestHelper.ParamBuilder paramBuilder,
                                  WrapObject<FileInfoBean> wrapResult) {
        String reqUrl = FileServerConfig.getServerApiUrl(uri);
        Request request = RequestHelper
                .requestBuilder()
                .setMethod(1)
                .setUrl(reqUrl)
                .setParams(paramBuilder.buildJSON())
                .addHeader(RequestHelper.getAuthorizationHeaders())
                .build();
        FileLogUtil.i("CommonServerProxy::%s => request url: %s", name, reqUrl);
        // Blocks until the answer or error is in request, so the checks below can read it right
        // away.
        HttpScheduler.getInstance().executeRequest(request);
        Request.Error error;
        // A transport failure skips parsing entirely, and its error is returned as the scheduler
        // built it.
        if (request.hasError()) {
            error = request.getError();
        } else {
            try {
                SdkServerResult result = new SdkServerResult();
                result.deserializeJson(request.getResponse().getData());
                // The server can report a failure inside a normal answer. In that case the
                // envelope's data holds the message, and the code becomes the server's resCode.
                if (result.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(result.getData());
                    error = new Request.Error(result.getResCode(), errorMessage.getMessage());
                } else {
                    FileInfoBean data = new FileInfoBean();
                    data.deserializeJson(result.getData());
                    // wrapResult is set only on this path. On every error it keeps whatever it
                    // held before, so callers must check the returned error before reading it.
                    wrapResult.setObject(data);
                    error = null;
                }
            } catch (JSONException e) {
                // A malformed envelope, error body or file info all become code -1000 through
                // buildExceptionError. If only the file info fails to parse, wrapResult is still
                // left unset.
                error = RequestHelper.buildExceptionError(e);
            }
        }
        // Only failures are logged here, with the request id so the server side can be matched.
        if (error != null) {
            FileLogUtil.e("CommonServerProxy::%s => code: %d, message: %s, request-Id: %s",
                    name, error.getCode(), error.getMessage(), request.getID());
        }
        return error;
    }
}
