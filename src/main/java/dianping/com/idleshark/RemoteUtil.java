/*
 * Copies requests and responses field by field between the nvnetwork types used by IdleShark and
 * the remoteshark types used by RemoteNetworkService. Each conversion builds a new object through
 * the target type's Builder, and only the fields listed in each method are carried over. A null
 * argument fails with a NullPointerException on its first getter call.
 */
package dianping.com.idleshark;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import dianping.com.remoteshark.RemoteRequest;
import dianping.com.remoteshark.RemoteResponse;

/**
 * use to trans remote shark and idle shark request/response
 */
public class RemoteUtil {

    /**
     * The sync flag is a public builder field rather than a builder method, so it is assigned
     * directly before build().
     */
    public static Request trans(RemoteRequest rRequest){
        Request.Builder builder = new Request.Builder();
        builder.url(rRequest.url());
        builder.ipUrl(rRequest.ipUrl());
        builder.method(rRequest.method());
        builder.timeout(rRequest.timeout());
        builder.input(rRequest.input());
        builder.headers(rRequest.headers());
        builder.isPostFailOver(rRequest.isPostFailOver());
        builder.samplingRate(rRequest.samplingRate());
        builder.catCommand(rRequest.catCommand());
        builder.hostnameVerifier(rRequest.hostnameVerifier());
        builder.sslSocketFactory(rRequest.sslSocketFactory());
        builder.tag(rRequest.tag());
        builder.sync = rRequest.isSync();
        return builder.build();
    }

    /**
     * Mirrors the method above in the other direction, so a request converted to one type and back
     * keeps the same listed fields.
     */
    public static RemoteRequest trans(Request rRequest){
        RemoteRequest.Builder builder = new RemoteRequest.Builder();
        builder.url(rRequest.url());
        builder.ipUrl(rRequest.ipUrl());
        builder.method(rRequest.method());
        builder.timeout(rRequest.timeout());
        builder.input(rRequest.input());
        builder.headers(rRequest.headers());
        builder.isPostFailOver(rRequest.isPostFailOver());
        builder.samplingRate(rRequest.samplingRate());
        builder.catCommand(rRequest.catCommand());
        builder.hostnameVerifier(rRequest.hostnameVerifier());
        builder.sslSocketFactory(rRequest.sslSocketFactory());
        builder.tag(rRequest.tag());
        builder.sync = rRequest.isSync();
        return builder.build();
    }

    /**
     * Only Response-to-RemoteResponse is provided. The callback paths in IdleShark that convert a
     * Response therefore always produce a RemoteResponse.
     */
    public static RemoteResponse trans(Response response){
        RemoteResponse.Builder builder = new RemoteResponse.Builder();
        builder.result(response.result());
        builder.rawData(response.rawData());
        builder.statusCode(response.statusCode());
        builder.headers(response.headers());
        builder.success(response.isSuccess());
        builder.error(response.error());
        builder.tag(response.tag());
        builder.businessCode(response.businessCode());
        builder.originalUrl(response.originalUrl());
        // ip, tunnel, scoreInfo and source are public fields with no builder setters, so they are
        // copied onto the built result. If they were dropped, callers would lose the connection
        // details of the response.
        RemoteResponse result = builder.build();
        result.ip = response.ip;
        result.tunnel = response.tunnel;
        result.scoreInfo = response.scoreInfo;
        result.source = response.source;
        return result;
    }
}
