/*
 * Fetches BannerInfoDo through a signed GET that takes no parameters and has fail-over on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.BannerInfoDo;

/**
 * 婚礼纪客户端首页banner接口
 */
public final class GetbannerpicBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/getbannerpic.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    public GetbannerpicBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = BannerInfoDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // There are no fields to add, so the result is apiUrl rebuilt as it is, and every call
        // shares one cache key.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        return ub.toString();
    }
}
