/*
 * Posts a request whose reply is decoded as PushStatusList, with signing on and post fail-over
 * off.
 */
package com.dianping.apimodel;

import com.dianping.model.PushStatusList;

import java.util.ArrayList;

/**
 * 婚礼纪PC版通知栏信息
 */
public final class GetnoticepushstatusBin extends BasePostRequestBin {

    private final String apiUrl = "https://m.api.dianping.com/dpwedmer/getnoticepushstatus.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 1;

    /**
     * Sent as the only form parameter when non-null; when it is null the post has no parameters.
     */
    public String edper;

    public GetnoticepushstatusBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = PushStatusList.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }

    @Override
    protected String[] buildParams() {
        ArrayList<String> params = new ArrayList<String>();
        if (edper != null) {
            params.add("edper");
            params.add(edper);
        }
        // Example: edper "x" gives {"edper", "x"}.
        return params.toArray(new String[params.size()]);
    }
}
