/*
 * Builds a parameterless GET request for splash screen info, decoded by SplashScreenDo.DECODER,
 * with fail-over and signing enabled by the constructor.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SplashScreenDo;

/**
 * 获取启动屏信息
 */
public final class GetsplashscreenBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getsplashscreen.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetsplashscreenBin() {
        protocolType = 1;
        decoder = SplashScreenDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * Nothing is appended, so the URL equals the endpoint.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        return ub.toString();
    }
}
