/*
 * Builds a GET request for a login endpoint and decodes the reply as SimpleMsg; the optional
 * analogedper value is the only query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SimpleMsg;

/**
 * 快速扫码----登录
 */
public final class AnaloglandingBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/analoglanding.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    /**
     * 
     * 登录接口，以查询串的格式调用
     */
    public String analogedper;

    /**
     * Selects the MApi protocol that getRequest and exec switch on; without it both would throw
     * IllegalArgumentException.
     */
    public AnaloglandingBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = SimpleMsg.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (analogedper != null) {
            ub.appendQueryParameter("analogedper", analogedper);
        }
        return ub.toString();
    }
}
