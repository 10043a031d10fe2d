/*
 * Fetches ArtisanMessageDo data through a signed GET with fail-over on, starting from an optional
 * date string.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ArtisanMessageDo;

/**
 * “婚摄日记”客户端获取摄影师给用户的消息
 */
public final class GetartisanmsgsBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/getartisanmsgs.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 起始时间字符串
     */
    public String startdatestr;

    public GetartisanmsgsBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = ArtisanMessageDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        // startdatestr is sent as given, with no format check; appendQueryParameter only
        // percent-encodes it.
        if (startdatestr != null) {
            ub.appendQueryParameter("startdatestr", startdatestr);
        }
        return ub.toString();
    }
}
