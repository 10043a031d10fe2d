/*
 * Fetches a HorseRaceLampListDO through a signed GET that takes no parameters and has fail-over
 * on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.HorseRaceLampListDO;

/**
 * 婚礼纪客户端首页滚动消息接口
 */
public final class GethorseracelampinfoBin extends BaseGetRequestBin {

    private final String apiUrl = "https://m.api.dianping.com/dpwedmer/gethorseracelampinfo.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    public GethorseracelampinfoBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = HorseRaceLampListDO.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // There are no query parameters, so every call yields the same URL and therefore the same
        // cache key.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        return ub.toString();
    }
}
